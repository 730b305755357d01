/*
 * Shows a prize wheel that spins to a prize chosen in advance, then a result panel that offers
 * that prize's product for purchase. onCreateView calls setupWheel, which updates timing state in
 * AppSettings and inflates the wheel stub. onStart posts an automatic click on the start button.
 * The spin result drives showResult, which stores the queried product in currentProduct. The
 * continue button then calls startPurchase, which needs that product. Both panels are inflated
 * from ViewStubs on first use and kept in fields for reuse.
 */
package com.syneno.ui.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuPricing
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.function.billing.Billing
import com.syneno.function.billing.BillingGateway
import com.syneno.function.billing.PrizeWheel
import com.syneno.ui.view.PrizeWheelLayout
import com.syneno.utils.simulateClick
import unnamed.AppHelper
import kotlin.random.Random

class PrizeWheelFragment : Fragment(), View.OnClickListener {

    companion object{
        internal val fragmentTag = PrizeWheelFragment::class.java.name
    }

    /**
     * Serves both the price lookup in showResult and the purchase in startPurchase.
     */
    private val billing = BillingGateway.create()

    private var wheelLayout : PrizeWheelLayout? = null
    private var resultLayout : ViewGroup? = null


    /**
     * Set by showResult from the lookup for the won prize; startPurchase returns early while it is
     * still null.
     */
    private var currentProduct: SkuPricing? = null
    private var selectedPrize:PrizeWheel.PrizeItem?=null

    /**
     * Captured in setupWheel so that onStart can post an automatic click on it.
     */
    private var startButton : View?=null

    @SuppressLint("SetTextI18n")
    private fun showResult(prize:PrizeWheel.PrizeItem){
        // Falls back to the application context's resources when the fragment has no context.
        val resources = context?.resources ?: AppHelper.getContext().resources

        PrizeWheel.trackEvent("prizewheel_result_show", "sku", prize.sku)

        selectedPrize = prize
        val viewStub : ViewStub?
        if(resultLayout == null){
            viewStub = view?.findViewById(R.id.layout_prize_wheel_result)
            viewStub?.inflate()?.let {
                // If the inflated root is not a ViewGroup, resultLayout stays null and the block
                // below shows nothing.
                if(it is ViewGroup){
                    resultLayout = it
                }
            }
        }
        resultLayout?.let { layout->
            layout.visibility = View.VISIBLE
            layout.findViewById<View>(R.id.btn_continue_layout).setOnClickListener(this)
            layout.findViewById<View>(R.id.close).setOnClickListener(this)

            val vipTitle = layout.findViewById<TextView>(R.id.vip_title)
            val vipDest = layout.findViewById<TextView>(R.id.vip_dest)
            val bottomText = layout.findViewById<TextView>(R.id.bottom_text)
            val continueTitle = layout.findViewById<TextView>(R.id.btn_continue_title)
            val continueDetail = layout.findViewById<TextView>(R.id.btn_continue_detail)
            val arrow = layout.findViewById<ImageView>(R.id.arrow)
            val vipPrice = layout.findViewById<TextView>(R.id.vip_price)

            // Moves the arrow 15 px right and 15 px left of its rest position every 800 ms,
            // repeating without end.
            val animator = ObjectAnimator.ofFloat(arrow,"translationX",0f,15f,0f,-15f,0f)
            animator.apply {
                duration = 800
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }

            // nextInt's upper bound is exclusive, so this number runs from 85 to 95.
            val userScale = Random(System.currentTimeMillis()).nextInt(85,96)

            // Kept in currentProduct so the continue button buys the same product whose price is
            // shown here.
            val product : SkuPricing? = billing.queryProductInfo(prize.sku).also { currentProduct = it }

            bottomText?.setText(R.string.prize_wheel_winning_dialog_bottom_info)

            vipTitle.setText(prize.textResId)

            val userText = resources.getString(R.string.prize_wheel_winning_dialog_dest_users_choose,userScale)

            // Only these two types fill vipDest and vipPrice; any other type leaves those views
            // unchanged.
            when(prize.type){
                PrizeWheel.discountType ->{

                    val dest = resources.getString(R.string.prize_wheel_winning_dialog_dest_discount,prize.rewardValue)

                    vipDest.text = dest+"\n"+userText

                    // Shows *** when the lookup returned no product or the product has no price.
                    vipPrice.text = resources.getString(R.string.prize_wheel_winning_dialog_bottom_price_discount,product?.price ?: "***")

                }
                PrizeWheel.freeDaysType->{
                    val dest = resources.getString(R.string.prize_wheel_winning_dialog_dest_reward,prize.rewardValue)

                    vipDest.text = dest+"\n"+userText

                    vipPrice.text = resources.getString(R.string.prize_wheel_winning_dialog_bottom_price_reward,product?.price ?: "***")
                }
            }

        }
    }

    private fun setupWheel(view:View){
        val now = System.currentTimeMillis()
        PrizeWheel.cancelNotification(context ?: AppHelper.getContext())

        // Records the time of this showing and counts the number of showings.
        AppSettings.lsrwtTime = now

        AppSettings.pwnCount+=1

        // A value of -1 means no deadline exists yet, so the deadline is set on the first showing
        // and kept on later ones.
        if (AppSettings.pwetTime==-1L) {
            // 24 hours
            AppSettings.pwetTime = now + 86400000L
        }

        PrizeWheel.trackEvent("prizewheel_page_show")
        resultLayout?.visibility = View.GONE
        val viewStub : ViewStub?

        if(wheelLayout == null){
            viewStub = view.findViewById(R.id.layout_prize_wheel)
            viewStub?.inflate()?.let {
                if(it is PrizeWheelLayout){
                    wheelLayout = it
                }
            }
        }

        wheelLayout?.let { layout ->
            layout.visibility = View.VISIBLE

            val close = layout.findViewById<View>(R.id.prize_close)
            val start = layout.findViewById<View>(R.id.prize_start)

            startButton = start

            close.setOnClickListener(this)

            start.setOnClickListener(this)

            // Passes the remaining time in milliseconds; on the first showing, pwetTime - now is
            // exactly 86,400,000.
            layout.setCountdownTime(AppSettings.pwetTime-now)

            layout.setPrizes(PrizeWheel.iconResIds.toTypedArray(), PrizeWheel.textResIds.toTypedArray())

        }

    }

    fun closeWheel(){
        wheelLayout?.cancelSpin()
        // Pops the back-stack entry named fragment_prize_wheel together with everything above it.
        fragmentManager?.popBackStack("fragment_prize_wheel",FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun startPurchase(){
        val activity = this@PrizeWheelFragment.activity ?: return
        // This stays null until a spin has finished and showResult has run.
        val product = this@PrizeWheelFragment.currentProduct ?: return
        PrizeWheel.trackEvent("prizewheel_result_click","sku",product.productId ?: "null")
        billing.purchase(activity,product,"",object : BillingManager.PurchaseFinishedListener{
            override fun onSuccess(purchases: List<PurchaseItem>?, orderId: String?) {
                PrizeWheel.trackEvent("prizewheel_purchase","sku",product.productId ?: "null")
                // On success, it opens the billing screen from the activity, or from the app
                // context if the fragment is detached, and then closes the wheel.
                Billing.showBilling(this@PrizeWheelFragment.activity ?: AppHelper.getContext(),
                    from = "prizewheel",
                    withAnim = true,
                    animCompatEnable = true)
                closeWheel()
            }

            override fun onFailure(error: BillingError?) {

            }

        }, userInfo = Billing.encodeUserInfo(100,"prizewheel"))
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.prize_close, R.id.close ->{
                closeWheel()
            }
            R.id.prize_start ->{
                // The prize is picked before the spin starts and handed to the layout through
                // setValue, which is called before startSpin.
                val prize = PrizeWheel.pickPrizeIndex()
                wheelLayout?.setValue(prize)
                wheelLayout?.startSpin(object : PrizeWheelLayout.SpinResultListener{

                    override fun onStart() {

                        PrizeWheel.trackEvent("prizewheel_start_click")
                    }

                    override fun onResult(value: Int) {
                        // If no prize item is found, no panel is shown, but the winning event is
                        // still tracked with the sku "null".
                        val prizeItem = PrizeWheel.getPrizeItem(value)
                        prizeItem?.let { selectedPrize->
                            showResult(selectedPrize)
                        }
                        PrizeWheel.trackEvent("prizewheel_winning","sku",prizeItem?.sku ?: "null")
                    }
                })

            }
            R.id.btn_continue_layout ->{
                startPurchase()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated with attachToRoot set to false, and the wheel is set up on it
        // before it is returned.
        return inflater.inflate(R.layout.layout_prize_wheel_fragment,container,false).apply {
            setupWheel(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // startButton is set during onCreateView, which runs before onStart, so this auto-click is
        // posted on every start, including after a return from the background.
        startButton?.let {
            it.postDelayed({
                // startButton is read again after the 1000 ms delay, so no click is made if it has
                // been cleared by then.
                startButton?.let {
                    it.simulateClick(1000)
                }
            },1000)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
