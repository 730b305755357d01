/*
 * Shows the signed-in account's phone, display name and birthday, with a logout button.
 * onCreateView inflates the layout once and reuses it, and bindViews finds the views again on
 * every call. updateAccountInfo fills and hides rows, so it has an effect only after onCreateView
 * has bound the views. The ProgressListener set through setListener receives the logout click and
 * a progress call when the fragment becomes visible.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.account.AccountUser
import com.kooky.R
import com.syneno.account.ProgressListener
import com.syneno.app.BaseGalleryFragment
import com.syneno.function.gallery.alumbprivate.CloudManager

public class PersonalProfileFragment : BaseGalleryFragment() {
    private var rootView: View? = null
    private var phoneLayout: View? = null
    private var logoutButton: View? = null
    private var emailLayout: View? = null
    private var birthdayText: TextView? = null
    private var birthdayLayout: View? = null
    private var emailText: TextView? = null
    private var phoneText: TextView? = null
    private var listener: ProgressListener? = null

    private fun bindViews() {
        // Binding needs both the root view and an attached context. Without either, the view
        // fields keep their earlier values.
        val view: View? = rootView
        if (view != null) {
            if (getContext() != null) {
                this.phoneLayout = view.findViewById(R.id.phoneLayout)
                this.emailLayout = view.findViewById(R.id.emailLayout)
                this.birthdayLayout = view.findViewById(R.id.birthdaylayout)
                this.phoneText = view.findViewById<TextView>(R.id.tv_phone)
                this.emailText = view.findViewById<TextView>(R.id.tv_email)
                this.birthdayText = view.findViewById<TextView>(R.id.tv_birthday)
                val button: View? = view.findViewById(R.id.btn_logout)
                this.logoutButton = button
                if (button != null) {
                    button.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The button's id is passed as the state value. With no listener set,
                            // the click does nothing.
                            this@PersonalProfileFragment.listener?.onStateChanged(R.id.btn_logout)
                        }
                    })
                }
            }
        }
    }

    override fun onBackPressedHook() {
    }

    override fun getSpanCount(): Int {
        return 1
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view outlives the fragment's view. It is removed from its old parent because a
        // View with a parent cannot be added to another, which would throw IllegalStateException.
        if (rootView != null) {
            val parent = rootView?.getParent() as? ViewGroup
            if (parent != null) {
                parent.removeView(rootView)
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_personal_profile, container, false)
        }

        bindViews()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    public fun updateAccountInfo(accountInfo: AccountUser) {
        val email = emailText
        if (email != null) {
            // The email row shows displayName. An empty name gives "unknown", although that row is
            // then hidden below.
            email.setText(if (TextUtils.isEmpty(accountInfo.displayName)) "unknown" else accountInfo.displayName)
        }

        val phone = phoneText
        if (phone != null) {
            phone.setText(if (TextUtils.isEmpty(accountInfo.phoneNumber)) "unknown" else accountInfo.phoneNumber)
        }

        // Any null along this chain gives a null birthday, which shows "unknown" and hides the
        // row.
        val birthday: String? = CloudManager.getCurrentSetting()?.storage?.birthday

        val birthdayView = birthdayText
        if (birthdayView != null) {
            birthdayView.setText(if (!TextUtils.isEmpty(birthday)) birthday else "unknown")
        }

        // 8 is View.GONE. Each layout is shown again when a later call brings its data.
        phoneLayout?.setVisibility(if (TextUtils.isEmpty(accountInfo.phoneNumber)) 8 else View.VISIBLE)

        emailLayout?.setVisibility(if (TextUtils.isEmpty(accountInfo.displayName)) 8 else View.VISIBLE)

        birthdayLayout?.setVisibility(if (TextUtils.isEmpty(birthday)) 8 else View.VISIBLE)
    }

    public override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Fires onProgress(1, 0.0f) each time the fragment becomes visible while a listener is
        // set.
        if (isVisibleToUser && this.listener != null) {
            this.listener!!.onProgress(1, 0.0f)
        }

    }

    public override fun onRefresh() {
        super.onRefresh()
    }

    public fun setListener(listener: ProgressListener) {
        this.listener = listener
    }

    public companion object {

        public fun newInstance(): PersonalProfileFragment {
            return PersonalProfileFragment()
        }
    }
}
