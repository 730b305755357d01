/*
 * Tracks connectivity through a single receiver that is created when the companion loads and
 * registers itself for Wi-Fi state, Wi-Fi network state and connectivity broadcasts. Only the
 * connectivity broadcast reaches listeners. It sends onNetworkChanging, then onNetworkConnected if
 * the active network is Wi-Fi, mobile or VPN, then onNetworkStateChanged with the final type and
 * state. getNetworkState looks for a VPN by interface name and falls back to ConnectivityManager
 * on API 21 and later.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcelable
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.LinkedHashMap
import unnamed.AppHelper

class NetworkStateReceiver private constructor() : BroadcastReceiver() {

  /**
   * Written by onReceive and getNetworkState; a disconnect leaves the previous value in place.
   */
  private var networkType = NetworkType.TYPE_UNKNOWN
  private var connectivityManager: ConnectivityManager? = null

  /**
   * Insertion-ordered, so listeners are called in the order they were added.
   */
  private val listeners: MutableMap<Int, NetworkListener> = Collections.synchronizedMap(LinkedHashMap())

  init {
    val intentFilter = IntentFilter().apply {
      addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
      addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
      addAction(ConnectivityManager.CONNECTIVITY_ACTION)
    }

    AppHelper.getContext().registerReceiver(this, intentFilter)
    ensureConnectivityManager()
  }

  /**
   * Double-checked under the class lock. If getSystemService throws, the field stays null and the
   * next call retries.
   */
  private fun ensureConnectivityManager() {
    if (connectivityManager == null) {
      synchronized(NetworkStateReceiver::class.java) {
        if (connectivityManager == null) {
          try {
            connectivityManager =
                AppHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
          } catch (ignored: Exception) {
            /* ignore */
          }
        }
      }
    }
  }

  private fun notifyNetworkChanging() {
    listeners.values.forEach { it.onNetworkChanging() }
  }

  private fun notifyNetworkConnected() {
    listeners.values.forEach { it.onNetworkConnected() }
  }

  private fun notifyNetworkStateChanged(networkType: NetworkType, networkState: NetworkState) {
    listeners.values.forEach { it.onNetworkStateChanged(networkType, networkState) }
  }

  fun addListener(listener: NetworkListener) {
    // Keys by hashCode, and putListener never overwrites an existing key, so of two listeners with
    // equal hash codes only the first is kept.
    listener.hashCode().let {
      putListener(it, listener)
    }
  }

  fun putListener(key: Int, listener: NetworkListener) {
    if (!listeners.contains(key)) {
      listeners[key] = listener
    }
  }

  enum class NetworkState {
    STATE_UNKNOWN, STATE_ENABLED, STATE_DISABLED, STATE_CONNECTED, STATE_DISCONNECTED
  }

  enum class NetworkType {
    TYPE_UNKNOWN, TYPE_WIFI, TYPE_MOBILE, TYPE_VPN
  }


  override fun onReceive(context: Context, intent: Intent) {
    ensureConnectivityManager()

    when {
      WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action -> {
        // Reads the Wi-Fi state extra, defaulting to 0, and drops it; nothing is notified for this
        // action.
        intent.getIntExtra(
            WifiManager.EXTRA_WIFI_STATE,
            0
        )
      }

      WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action -> {
        val networkInfo = intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO)
        // Computes whether Wi-Fi reports CONNECTED and drops the result; no listener is called.
        networkInfo?.run { (this as NetworkInfo).state == NetworkInfo.State.CONNECTED }
      }

      ConnectivityManager.CONNECTIVITY_ACTION == intent.action -> {
        notifyNetworkChanging()
        var netType = NetworkType.TYPE_UNKNOWN
        var netState = NetworkState.STATE_UNKNOWN
        var networkInfo: NetworkInfo? = null

        try {
          // If the lookup throws or the manager is null, networkInfo stays null, and listeners get
          // unknown type and unknown state.
          networkInfo = connectivityManager?.activeNetworkInfo
        } catch (ignored: Exception) {
          /* ignore */
        }

        // A missing or disconnected network skips classification, so listeners get TYPE_UNKNOWN
        // with STATE_UNKNOWN, not STATE_DISCONNECTED.
        if (networkInfo != null && networkInfo.isConnected) {
          if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
            netType = NetworkType.TYPE_WIFI
            netState = NetworkState.STATE_CONNECTED
            networkType = netType
            notifyNetworkConnected()
          } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
            netType = NetworkType.TYPE_MOBILE
            netState = NetworkState.STATE_CONNECTED
            networkType = netType
            notifyNetworkConnected()
          } else if (networkInfo.type == ConnectivityManager.TYPE_VPN) {
            netType = NetworkType.TYPE_VPN
            netState = NetworkState.STATE_CONNECTED
            networkType = netType
            notifyNetworkConnected()
          }

          // A VPN found by getNetworkState overrides the type, so Wi-Fi under a VPN is reported as
          // TYPE_VPN. It also yields VPN and CONNECTED when the active type matched none of the
          // three branches above.
          if (getNetworkState() == NetworkState.STATE_CONNECTED) {
            netType = NetworkType.TYPE_VPN
            networkType = netType
            netState = NetworkState.STATE_CONNECTED
          }
        }
        notifyNetworkStateChanged(netType, netState)
      }
    }


  }

  fun getNetworkState(): NetworkState {
    ensureConnectivityManager()

    // UNKNOWN survives only if interface enumeration throws. A successful enumeration starts from
    // DISCONNECTED, so the ConnectivityManager fallback runs only after such a failure.
    var netState = NetworkState.STATE_UNKNOWN
    try {
      val interfaces = NetworkInterface.getNetworkInterfaces().toList()
      netState = NetworkState.STATE_DISCONNECTED
      for (intf in interfaces) {
        if (intf.isUp && intf.interfaceAddresses.size != 0) {
          val prefix = intf.name
          // Names starting with tun, ppp or tap count as VPN interfaces. For example, an up "tun0"
          // with an address gives CONNECTED and sets networkType to TYPE_VPN.
          if (prefix.startsWith("tun") || prefix.startsWith("ppp") || prefix.startsWith("tap")) {
            netState = NetworkState.STATE_CONNECTED
            networkType = NetworkType.TYPE_VPN
            break
          }
        }
      }
    } catch (e: SocketException) {
      e.printStackTrace()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    if (netState == NetworkState.STATE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val networks = connectivityManager!!.allNetworks
      netState = NetworkState.STATE_DISCONNECTED
      for (nw in networks) {
        val networkInfo = connectivityManager!!.getNetworkInfo(nw) ?: continue
        // Only the first VPN network found decides the result: if it is connected the state is
        // CONNECTED, otherwise the loop stops with DISCONNECTED.
        if (networkInfo.type == ConnectivityManager.TYPE_VPN) {
          if (networkInfo.state == NetworkInfo.State.CONNECTED) {
            netState = NetworkState.STATE_CONNECTED
            break
          }
          break
        }
      }
    }
    return netState
  }

  interface NetworkListener {
    fun onNetworkStateChanged(networkType: NetworkType, networkState: NetworkState): Unit
    fun onNetworkChanging(): Unit
    fun onNetworkConnected()
  }

  companion object COMPANION {

    private val TAG = NetworkStateReceiver::class.java.name

    /**
     * Built when the companion loads, which runs the registering init block; getInstance always
     * returns this object.
     */
    private val instance: NetworkStateReceiver = NetworkStateReceiver()

    fun getInstance(): NetworkStateReceiver = instance
  }

}
