/*
 * A LinearLayout that inflates a countdown layout and writes the remaining time into its time text
 * view on every tick. prepare creates the inner timer once, and resume and pause start and cancel
 * it, with the running flag guarding against repeated calls. Each tick splits the remaining time
 * into days, hours, minutes and seconds, formats them as two-digit fields and reports them to the
 * listener.
 */
package com.syneno.ui.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.kooky.R

class CountDownView : LinearLayout {

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.item_countdown_layout, this)
    timeView = findViewById(R.id.time)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
      context, attrs, defStyleAttr) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.item_countdown_layout, this)
    timeView = findViewById(R.id.time)
  }

  private var running: Boolean? = false
  private var ticker: CountDownTicker? = null
  private var timeView: TextView? = null
  private var listener: TickListener? = null

  fun pause() {
    if (running == true) {
      ticker?.cancel()
      running = false
    }
  }

  /**
   * Only the first call creates the timer. Later calls keep the existing ticker and ignore the new
   * durations.
   */
  fun prepare(millisInFuture: Long, countDownInterval: Long = 1000L) {
    if (null == ticker) {
      ticker = CountDownTicker(millisInFuture, countDownInterval)
    }
  }

  fun resume() {
    if (running == false) {
      ticker?.start()
      running = true
    }
  }

  interface TickListener {
    fun onSecond(second: Long)
    fun onMinute(minute: Long)
    fun onHour(hour: Long)
    fun onDay(day: Long)
  }

  inner class CountDownTicker(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(
      millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
      // Example: 93,784,000 ms gives time 93784, second 4, minute 3, hour 2 and day 1, so the text
      // reads 01:02:03:04.
      val time = millisUntilFinished / 1000
      val second = time % 60
      val minute = time / 60 % 60
      val hour = time / 60 / 60 % 24
      val day = time / 60 / 60 / 24

      val sb = StringBuilder()
      // The day field is omitted when day is zero, so anything under a day shows as HH:MM:SS.
      sb.append(if (day != 0L) pad(day) + ":" else "")

      /** Hour  */
      sb.append(pad(hour))
      sb.append(":")

      /** Minute  */
      sb.append(pad(minute))
      sb.append(":")

      sb.append(pad(second))
      timeView?.text = sb.toString()
      listener?.onSecond(second)

      // These checks fire on the tick where the truncated remainder lands on a 59-second,
      // 59-minute or 23-hour boundary.
      if (second == 59L) {
        listener?.onMinute(minute)
      }
      if (minute == 59L && second == 59L) {
        listener?.onHour(hour)
      }
      if (hour == 23L && minute == 59L && second == 59L) {
        listener?.onDay(day)
      }
    }

    override fun onFinish() {
      cancel()
    }

    /**
     * Single-digit values get a leading zero, so 7 becomes "07". Values with two or more digits
     * are returned unchanged.
     */
    private fun pad(second: Long): String = if (second.toString().length == 1) {
      "0" + second
    } else {
      second.toString()
    }
  }
}
