package com.syneno.function.beauty.ui

/** A brush stroke of the makeup screen: the same record as the retouch screen's PathBean. */
typealias BrushPath = PathBean
