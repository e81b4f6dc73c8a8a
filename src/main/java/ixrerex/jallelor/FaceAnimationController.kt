/*
 * Plays a looping sequence of MotionLayout transitions on a set of image views and recolors those
 * views. bindLayout must run first: it stores the layout, looks up the views, records the mode and
 * sets their content descriptions. startIfReady then registers this object as the transition
 * listener and plays start→appear. Each onTransitionCompleted call picks the next constraint-set
 * pair from `state` and plays it, cycling back to start until reset clears animationStarted. All
 * methods read and write the same flags and view references, and the public entry points other
 * than applyTint are synchronized.
 */
package ixrerex.jallelor

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.ixrerex.jallelor.R
import javax.security.auth.Destroyable

/**
 * Holds a nullable Context that is used only for string lookups and themes, so a null context
 * leaves content descriptions null and falls back to the default style.
 */
internal class FaceAnimationController(
    private var context: Context?
) :
    MotionLayout.TransitionListener,
    Destroyable {

    /**
     * When true, the cycle includes the FLASH step (six transitions); when false, FOCUS goes
     * straight to SUCCESS (five transitions).
     */
    private var isGPA: Boolean = false

    /**
     * Gates onTransitionCompleted, so completions that arrive while this is false do not start
     * another transition; isDestroyed also reads it.
     */
    private var animationStarted = false
    /**
     * Set only by bindLayout and never cleared here, so startIfReady and reset do nothing until a
     * layout has been bound.
     */
    private var isInitialized = false
    private var motionLayout: MotionLayout? = null

    private enum class TransitionState {
        START,
        APPEAR,
        ALIGN,
        FOCUS,
        FLASH,
        SUCCESS
    }

    /**
     * Holds the target of the transition that is currently playing. For example, after startAppear
     * the state is APPEAR while start→appear runs; when that completes, the APPEAR branch moves it
     * to ALIGN and plays appear→align.
     */
    private var state = TransitionState.START

    private var faceImage: ImageView? = null
    private var faceOvalMask: ImageView? = null
    private var checkmarkImage: ImageView? = null
    private var checkmarkCircle: ImageView? = null
    private var crosshairTopLeft: ImageView? = null
    private var crosshairTopRight: ImageView? = null
    private var crosshairBottomLeft: ImageView? = null
    private var crosshairBottomRight: ImageView? = null
    private var progressLane: ImageView? = null
    private var progressBar: ImageView? = null

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int)
    {
        // noop
    }

    override fun onTransitionChange(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
        progress: Float
    )
    {
        // noop
    }

    /**
     * currentId is ignored, and the next step comes only from `state`. After SUCCESS the code
     * plays success→start and sets START, so the following completion begins start→appear again
     * and the loop continues indefinitely.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int)
    {
        if(animationStarted)
        {
            if (isGPA)
            {
                when (state)
                {
                    TransitionState.START ->
                    {
                        state = TransitionState.APPEAR
                        this.motionLayout?.setTransition(R.id.start, R.id.appear)
                    }

                    TransitionState.APPEAR ->
                    {
                        state = TransitionState.ALIGN
                        this.motionLayout?.setTransition(R.id.appear, R.id.align)
                    }

                    TransitionState.ALIGN ->
                    {
                        state = TransitionState.FOCUS
                        this.motionLayout?.setTransition(R.id.align, R.id.focus)
                    }

                    TransitionState.FOCUS ->
                    {
                        state = TransitionState.FLASH
                        this.motionLayout?.setTransition(R.id.focus, R.id.flash)
                    }

                    TransitionState.FLASH ->
                    {
                        state = TransitionState.SUCCESS
                        this.motionLayout?.setTransition(R.id.flash, R.id.success)
                    }

                    TransitionState.SUCCESS ->
                    {
                        state = TransitionState.START
                        this.motionLayout?.setTransition(R.id.success, R.id.start)
                    }
                }
            }
            // LA mode: no flash step
            else
            {
                // FLASH is never assigned on this path, so it can only reach the empty else
                // branch, which leaves the current transition unchanged.
                when (state)
                {
                    TransitionState.START ->
                    {
                        state = TransitionState.APPEAR
                        this.motionLayout?.setTransition(R.id.start, R.id.appear)
                    }

                    TransitionState.APPEAR ->
                    {
                        state = TransitionState.ALIGN
                        this.motionLayout?.setTransition(R.id.appear, R.id.align)
                    }

                    TransitionState.ALIGN ->
                    {
                        state = TransitionState.FOCUS
                        this.motionLayout?.setTransition(R.id.align, R.id.focus)
                    }

                    TransitionState.FOCUS ->
                    {
                        state = TransitionState.SUCCESS
                        this.motionLayout?.setTransition(R.id.focus, R.id.success)
                    }

                    TransitionState.SUCCESS ->
                    {
                        state = TransitionState.START
                        this.motionLayout?.setTransition(R.id.success, R.id.start)
                    }

                    else ->
                    {
                    }
                }
            }

            // Runs after either when block so that the transition just selected actually plays;
            // without it the chain would stop after one step.
            this.motionLayout?.transitionToEnd()
        }
    }

    override fun onTransitionTrigger(
        motionLayout: MotionLayout?,
        triggerId: Int,
        positive: Boolean,
        progress: Float
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Resets first when an animation is running, so `state` is back at START before the views and
     * mode are replaced. The listener is not registered here; startAppear does that.
     */
    @Synchronized
    fun bindLayout(motionLayout: MotionLayout, gpaMode: Boolean)
    {
        // Check if currently running an animation and reset
        if(animationStarted)
        {
            reset()
        }

        // Set layout, assign views, and set isGPA
        this.motionLayout = motionLayout
        this.faceImage = motionLayout.findViewById(R.id.iv_face)
        this.faceOvalMask = motionLayout.findViewById(R.id.iv_face_oval_mask)
        this.crosshairBottomLeft = motionLayout.findViewById(R.id.iv_crosshair_bl)
        this.crosshairBottomRight = motionLayout.findViewById(R.id.iv_crosshair_br)
        this.crosshairTopLeft = motionLayout.findViewById(R.id.iv_crosshair_tl)
        this.crosshairTopRight = motionLayout.findViewById(R.id.iv_crosshair_tr)
        this.checkmarkImage = motionLayout.findViewById(R.id.iv_checkmark)
        this.checkmarkCircle = motionLayout.findViewById(R.id.iv_checkmark_circle)
        this.progressLane = motionLayout.findViewById(R.id.iv_progress_lane)
        this.progressBar = motionLayout.findViewById(R.id.iv_progress_bar)

        this.isGPA = gpaMode

        // All four views below get the same intro string, chosen by mode.
        val introResourceId = if(gpaMode) R.string.jallelor_intro_gpa else R.string.jallelor_intro_la

        this.faceOvalMask?.contentDescription = context?.resources?.getString(introResourceId)
        this.faceImage?.contentDescription = context?.resources?.getString(introResourceId)
        this.checkmarkImage?.contentDescription = context?.resources?.getString(introResourceId)
        this.checkmarkCircle?.contentDescription = context?.resources?.getString(introResourceId)

        isInitialized = true
    }

    /**
     * Calling this again while the animation is running does nothing, and so does calling it
     * before bindLayout.
     */
    @Synchronized
    fun startIfReady()
    {
        if(!isInitialized)
        {
            return
        }

        if(!animationStarted)
        {
            animationStarted = true
            startAppear()
        }
    }

    /**
     * Acts only from START, so after a reset that left `state` at START it restarts cleanly. The
     * listener is set before transitionToEnd so that the first completion reaches
     * onTransitionCompleted.
     */
    @Synchronized
    private fun startAppear()
    {
        if(state == TransitionState.START)
        {
            motionLayout?.setTransitionListener(this)
            motionLayout?.setTransition(R.id.start, R.id.appear)
            state = TransitionState.APPEAR
            animationStarted = true
            motionLayout?.transitionToEnd()
        }
    }

    /**
     * Puts the start constraint set back and animates toward it, then clears animationStarted.
     * Completion callbacks from that return animation therefore no longer advance the cycle.
     */
    @Synchronized
    fun reset()
    {
        if(!isInitialized)
        {
            return
        }

        if(animationStarted)
        {
            state = TransitionState.START
            motionLayout?.updateState(R.id.start, motionLayout?.getConstraintSet(R.id.start))
            motionLayout?.transitionToStart()
            animationStarted = false
        }
    }

    /**
     * Destroy simply returns the animation to its start and does not release the context or the
     * view references.
     */
    override fun destroy()
    {
        reset()
    }

    /**
     * Reports true whenever no animation is running, which includes the time before the first
     * start and after any reset.
     */
    override fun isDestroyed(): Boolean
    {
        return !animationStarted
    }

    fun applyTint(resources: Resources, tintColor: Int, colorId: Int)
    {
        motionLayout?.setBackgroundColor(colorId)
        // On this branch the oval mask is loaded with a theme. The theme comes from the
        // jallelor_customization attribute when it resolves, and otherwise from
        // Jallelor_Customization. It is not tinted here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The theme is read from the stored context, while the drawable is loaded from the
            // Resources argument.
            val theme = context?.theme
            val typedValue = TypedValue()
            val defaultStyle = R.style.Jallelor_Customization
            // resolveAttribute is called with resolveRefs set to true, and typedValue.data is then
            // used as a style resource id. The default style applies when the context has no theme
            // or the attribute does not resolve.
            val finalStyle = if (theme != null &&
                theme.resolveAttribute(
                    R.attr.jallelor_customization,
                    typedValue,
                    true
                )
            ) typedValue.data else defaultStyle
            val contextWithTheme =
                ContextThemeWrapper(context, finalStyle)
            faceOvalMask?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_face_oval_mask,
                    contextWithTheme.theme
                )
            )
        }
        else
        {
            // Before Lollipop a different drawable, ic_face_oval, is loaded with the context theme
            // and then tinted explicitly.
            faceOvalMask?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_face_oval,
                    context?.theme
                )
            )
            faceOvalMask?.drawable?.let { drawable ->
                DrawableCompat.setTint(
                    drawable,
                    tintColor
                )
            }
        }
        // Each tint below applies only when both the view and its drawable are non-null; otherwise
        // that view is skipped.
        crosshairTopLeft?.drawable?.let { drawable ->
            DrawableCompat.setTint(
                drawable,
                tintColor
            )
        }
        // The other three crosshairs receive the same drawable object as the top-left one, so they
        // carry its tint, and this must follow the tint above. If the top-left view has no
        // drawable, these calls clear the other three.
        crosshairBottomLeft?.setImageDrawable(crosshairTopLeft?.drawable)
        crosshairBottomRight?.setImageDrawable(crosshairTopLeft?.drawable)
        crosshairTopRight?.setImageDrawable(crosshairTopLeft?.drawable)
        faceImage?.drawable?.let { drawable ->
            DrawableCompat.setTint(
                drawable,
                tintColor
            )
        }
        checkmarkImage?.drawable?.let { drawable ->
            DrawableCompat.setTint(
                drawable,
                tintColor
            )
        }
        checkmarkCircle?.drawable?.let { drawable ->
            DrawableCompat.setTint(
                drawable,
                tintColor
            )
        }
        progressLane?.drawable?.let { drawable ->
            DrawableCompat.setTint(
                drawable,
                tintColor
            )
        }
        // The progress bar is tinted with the same color as its lane, so the two differ only in
        // their drawable shapes.
        progressBar?.drawable?.let { drawable ->
            DrawableCompat.setTint(
                drawable,
                tintColor
            )
        }
    }
}
