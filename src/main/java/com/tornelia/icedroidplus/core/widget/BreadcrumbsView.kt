/*
 * Draws a three-step progress indicator: a row of circles with a number in each, joined by two
 * lines. The circles and lines are coloured by the current step. The constructor resolves colours
 * and pixel sizes once and builds one Paint per visual state. onSizeChanged stores the content
 * size without padding. setCurrentStep clamps the step and requests a redraw. onDraw shifts the
 * canvas origin twice, so the three draw helpers can all use the same local coordinates for their
 * circle.
 */
package com.tornelia.icedroidplus.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.tornelia.icedroidplus.core.R
import kotlin.math.max

class BreadcrumbsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : View(context, attrs, defStyleAttr, defStyleRes) {
    companion object {
        private const val MAX_STEPS_COUNT = 3
        private const val DEFAULT_COMPLETED_COLOR = "#27a8e0"
        private const val DEFAULT_NOT_COMPLETED_COLOR = "#4a4a4a"
        private const val DEFAULT_NOT_COMPLETED_LINE_COLOR = "#000000"
        private const val DEFAULT_STEP_NUMBER_COLOR = "#ffffff"
        private const val DEFAULT_FONT_SIZE = 11

        private const val INNER_CIRCLE_RADIUS = 7.0f
        private const val OUTER_CIRCLE_RADIUS = 12.0f
        private const val LINE_THICKNESS = 2.0f

        private val TODO_TEXT_OPACITY = 0.4f
        private val TODO_INNER_CIRCLE_OPACITY = 0.2f
        private val TODO_OUTER_CIRCLE_OPACITY = 0.08f
        private val NOT_COMPLETED_LINE_OPACITY = 0.24f

        private const val TEXT_PADDING_TOP = 8
        private const val OUTER_CIRCLE_OPACITY = 0.2f
    }

    /**
     * Kept within 1..3 by setCurrentStep, so the else branches in the draw helpers that throw are
     * not reached through the public API.
     */
    private var currentStep = 1
    /**
     * Content width and height with padding removed. Both stay 0 until the first positive size
     * arrives in onSizeChanged.
     */
    private var w: Int = 0
    private var h: Int = 0

    private val completedColor: Int
    private val notCompletedColor: Int
    private val notCompletedLineColor: Int
    private val stepNumberColor: Int
    private val fontSize: Float
    private val outerCircleOpacity: Float
    private val outerCircleRadiusPixels: Float
    private val innerCircleRadiusPixels: Float
    private val textPaddingTop: Int

    private val completedCirclePaint: Paint
    private val activeInnerCirclePaint: Paint
    private val activeOuterCirclePaint: Paint
    private val todoInnerCirclePaint: Paint
    private val todoOuterCirclePaint: Paint
    private val completedLinePaint: Paint
    private val todoLinePaint: Paint
    private val stepNumberTextPaint: TextPaint

    /**
     * Measured once for the digit "1" and reused to place every digit, so all three numbers share
     * one horizontal offset.
     */
    private val stepTextLength: Float

    init {
        // Styled attributes are skipped in the layout editor, and also when there is no attribute
        // set. In both cases the hard-coded defaults below are used.
        if (null != attrs && !isInEditMode) {
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.Breadcrumbs, defStyleAttr, defStyleRes)

            try {
                completedColor = a.getColor(R.styleable.Breadcrumbs_completedColor, Color.parseColor(DEFAULT_COMPLETED_COLOR))
                notCompletedColor = a.getColor(R.styleable.Breadcrumbs_notCompletedColor, Color.parseColor(DEFAULT_NOT_COMPLETED_COLOR))
                notCompletedLineColor = a.getColor(R.styleable.Breadcrumbs_notCompletedLineColor, Color.parseColor(DEFAULT_NOT_COMPLETED_COLOR))
                stepNumberColor = a.getColor(R.styleable.Breadcrumbs_stepNumberColor, Color.parseColor(DEFAULT_STEP_NUMBER_COLOR))
                // Font size in pixels: 11 scaled by screen density, so a density of 2 gives 22px.
                // The attribute set does not override it.
                fontSize = DEFAULT_FONT_SIZE * a.resources.displayMetrics.density
            } finally {
                // Recycling in finally returns the TypedArray even if a colour lookup throws.
                a.recycle()
            }
        } else {
            completedColor = Color.parseColor(DEFAULT_COMPLETED_COLOR)
            notCompletedColor = Color.parseColor(DEFAULT_NOT_COMPLETED_COLOR)
            notCompletedLineColor = Color.parseColor(DEFAULT_NOT_COMPLETED_LINE_COLOR)
            stepNumberColor = Color.parseColor(DEFAULT_STEP_NUMBER_COLOR)
            fontSize = DEFAULT_FONT_SIZE * resources.displayMetrics.density
        }

        outerCircleOpacity = OUTER_CIRCLE_OPACITY

        outerCircleRadiusPixels = OUTER_CIRCLE_RADIUS * resources.displayMetrics.density
        innerCircleRadiusPixels = INNER_CIRCLE_RADIUS * resources.displayMetrics.density
        textPaddingTop = (TEXT_PADDING_TOP * resources.displayMetrics.density).toInt()

        completedCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = completedColor
            style = Paint.Style.FILL
        }

        activeInnerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = completedColor
            style = Paint.Style.FILL
        }

        activeOuterCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = completedColor
            style = Paint.Style.FILL
            // Alpha is 0.2 × 255 = 51 after truncation, so the outer ring of the active step is a
            // faint halo of the completed colour.
            alpha = (0.2f * 255).toInt()
        }


        todoInnerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = notCompletedColor
            style = Paint.Style.FILL
            alpha = (TODO_INNER_CIRCLE_OPACITY * 255).toInt()
        }

        todoOuterCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = notCompletedColor
            style = Paint.Style.FILL
            alpha = (TODO_OUTER_CIRCLE_OPACITY * 255).toInt()
        }

        completedLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = completedColor
            style = Paint.Style.STROKE
            strokeWidth = LINE_THICKNESS * resources.displayMetrics.density
        }

        todoLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = notCompletedLineColor
            style = Paint.Style.STROKE
            strokeWidth = LINE_THICKNESS * resources.displayMetrics.density
            // 0.24 × 255 = 61.2 truncates to 61.
            alpha = (NOT_COMPLETED_LINE_OPACITY * 255).toInt()
        }


        stepNumberTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = stepNumberColor
            this.textSize = this@BreadcrumbsView.fontSize
        }

        stepTextLength = stepNumberTextPaint.measureText("1")

        // Shows the middle step as active in the layout preview, so all three visual states appear
        // at once.
        if (isInEditMode) {
            setCurrentStep(2)
        }
    }

    /**
     * A zero or negative size is ignored, which leaves the last good size in place. For example, a
     * width of 300 with 10px padding on each side stores w = 280.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val horizontalPadding = paddingLeft + paddingRight
        val verticalPadding = paddingTop + paddingBottom
        if (w > 0 && h > 0) {
            this.w = w - horizontalPadding
            this.h = h - verticalPadding
        }
    }

    fun setCurrentStep(step: Int) {
        // Clamps to the range 1..3. A step of 0 or less becomes 1, and 5 becomes 3.
        currentStep = if (step <= MAX_STEPS_COUNT) max(step, 1) else MAX_STEPS_COUNT
        invalidate()
    }

    /**
     * The origin moves to the left padding and the vertical centre, so every shape below uses y =
     * 0. Example with w = 300 and an outer radius of 36: circle one is centred at x = 36. Each
     * shift is w/2 − 36 = 114, so circle two is centred at 150 (the middle) and circle three at
     * 264, with its right edge at 300.
     */
    override fun onDraw(canvas: Canvas?) {
        // Every draw call is skipped when the canvas is null.
        canvas?.translate(paddingLeft.toFloat(), (paddingTop + h / 2).toFloat())

        drawFirstCirclesLineAndText(canvas)

        canvas?.translate((w / 2 - outerCircleRadiusPixels), 0.0f)

        drawSecondCirclesLineAndText(canvas)

        canvas?.translate((w / 2 - outerCircleRadiusPixels), 0.0f)

        drawThirdCircleAndText(canvas)
    }

    private fun drawFirstCirclesLineAndText(canvas: Canvas?) {
        // When a later step is current, both circles use the solid completed paint, so the first
        // step is drawn as a filled dot.
        canvas?.drawCircle(outerCircleRadiusPixels, 0.0f, outerCircleRadiusPixels, if (currentStep > 1) completedCirclePaint else activeOuterCirclePaint)
        canvas?.drawCircle(outerCircleRadiusPixels, 0.0f, innerCircleRadiusPixels, if (currentStep > 1) completedCirclePaint else activeInnerCirclePaint)

        // The line runs from the right edge of the circle, at twice its radius, to where the next
        // circle's left edge falls after the following translation.
        canvas?.drawLine(
                outerCircleRadiusPixels * 2,
                0.0f,
                w / 2 - outerCircleRadiusPixels,
                0.0f,
                when (currentStep) {
                    1 -> todoLinePaint
                    // The first connector counts as done once step 2 is reached.
                    2, 3 -> completedLinePaint
                    else -> throw IllegalStateException("Wrong step number: $currentStep")
                })

        // The digit's baseline sits a third of the text size below the centre line, which places
        // the digit's body near the circle centre.
        canvas?.drawText("1", (outerCircleRadiusPixels / 2 + stepTextLength / 2), stepNumberTextPaint.textSize / 3, stepNumberTextPaint)
    }

    private fun drawSecondCirclesLineAndText(canvas: Canvas?) {
        canvas?.drawCircle(outerCircleRadiusPixels, 0.0f, outerCircleRadiusPixels, when (currentStep) {
            1 -> todoOuterCirclePaint
            2 -> activeOuterCirclePaint
            3 -> completedCirclePaint
            else -> throw IllegalStateException("Wrong step number: $currentStep")
        })

        canvas?.drawCircle(outerCircleRadiusPixels, 0.0f, innerCircleRadiusPixels, when (currentStep) {
            1 -> todoInnerCirclePaint
            2 -> activeInnerCirclePaint
            3 -> completedCirclePaint
            else -> throw IllegalStateException("Wrong step number: $currentStep")
        })

        canvas?.drawLine(
                outerCircleRadiusPixels * 2,
                0.0f,
                w / 2 - outerCircleRadiusPixels,
                0.0f,
                when (currentStep) {
                    // The second connector turns to the completed colour only on the last step.
                    1, 2 -> todoLinePaint
                    3 -> completedLinePaint
                    else -> throw IllegalStateException("Wrong step number: $currentStep")
                })

        canvas?.drawText("2", (outerCircleRadiusPixels / 2 + stepTextLength / 2), stepNumberTextPaint.textSize / 3, stepNumberTextPaint)
    }

    private fun drawThirdCircleAndText(canvas: Canvas?) {

        // The last step is never drawn as completed. At step 3 it shows as active.
        canvas?.drawCircle(outerCircleRadiusPixels, 0.0f, outerCircleRadiusPixels, if (currentStep < 3) todoOuterCirclePaint else activeOuterCirclePaint)
        canvas?.drawCircle(outerCircleRadiusPixels, 0.0f, innerCircleRadiusPixels, if (currentStep < 3) todoInnerCirclePaint else activeInnerCirclePaint)

        canvas?.drawText("3", (outerCircleRadiusPixels / 2 + stepTextLength / 2), stepNumberTextPaint.textSize / 3, stepNumberTextPaint)
    }
}
