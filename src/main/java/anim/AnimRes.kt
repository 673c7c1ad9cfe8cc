package anim

import com.torravel.sandiegotrolleybus.R

/**
 * Transitions of the screens opened over the app: ENTER/EXIT when one opens, ENTER_CLOSE/EXIT_CLOSE
 * when it closes.
 */
object AnimRes {
    val ENTER = R.anim.screen_enter
    val EXIT = R.anim.screen_exit
    val ENTER_CLOSE = R.anim.screen_enter_close
    val EXIT_CLOSE = R.anim.screen_exit_close
}
