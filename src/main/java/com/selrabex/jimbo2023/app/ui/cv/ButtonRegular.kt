/*
 * AppCompatButton with just the code and layout-inflation constructors, used as the connecting
 * screen's continue button.
 */
package com.selrabex.jimbo2023.app.ui.cv

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class ButtonRegular : AppCompatButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
