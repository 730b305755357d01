/*
 * A RadioGroup that plays a scale animation on each radio button as it becomes checked and puts
 * the previously animated button back to normal scale. The group registers itself as its own
 * checked-change listener. A listener set by callers is kept in a separate field and told of each
 * check after the animation has started. selectedButton holds the last animated button, so that
 * clearCheck and the next check can reset its scale.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class AnimatedRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    private ViewScaleAnimator animator;

    private OnCheckedChangeListener checkedChangeListener;

    private View selectedButton = null;

    public AnimatedRadioGroup(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    @Override
    public void clearCheck() {
        super.clearCheck();
        if(null != selectedButton) {
            selectedButton.setScaleX(1.0f);
            selectedButton.setScaleY(1.0f);
        }
    }


    /**
     * Initialize animator.
     */
    public void initAnimator() {
        animator = new ViewScaleAnimator(1.0f, 0.9f, 1.5f, 1.2f, 1.3f);
        // The overridden setOnCheckedChangeListener only stores the caller's listener, so the
        // group must attach itself through super; without this it would never get check events.
        super.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        RadioButton checkedRadioButton = radioGroup.findViewById(id);
        // Ids that resolve to no view, such as -1 after clearCheck, and buttons that are not
        // checked are ignored.
        if (checkedRadioButton != null && checkedRadioButton.isChecked()) {
            for (int index = 0; index < radioGroup.getChildCount(); index++) {
                View view = getChildAt(index);
                // Clears any view animation still set on each child before the newly checked
                // button is animated.
                view.setAnimation(null);
            }
            animator.setTarget(checkedRadioButton).start();
            if(null != selectedButton) {
                selectedButton.setScaleX(1.0f);
                selectedButton.setScaleY(1.0f);
            }

            if(null != checkedChangeListener) {
                checkedChangeListener.onCheckedChanged(radioGroup, id);
            }
            selectedButton = checkedRadioButton;
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Deliberately does not call super, so the group stays the real listener and forwards
        // events to this one.
        checkedChangeListener = listener;

    }
}
