package app.stops

import android.content.DialogInterface

/**
 * Closes the alert it is set on.
 */
object DismissListener : DialogInterface.OnClickListener {
    /**
     * which is ignored: every button of the alert just closes it.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
