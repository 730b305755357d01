/*
 * Serializable help entry whose solve option is shown unless turned off.
 */
package com.syneno.bean

import java.io.Serializable

class HelpCenterItem : Serializable {
    var id: String =""
    var title: String = ""
    var details: String = ""
    var isShowSolve: Boolean  = true
}
