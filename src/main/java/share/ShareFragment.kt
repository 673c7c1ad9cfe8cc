/*
 * Share tab. It builds a Play Store link from the running package name and sends it as plain text
 * through the system chooser, where the user picks the target app.
 */
package share

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alrofen.transit.shared.lib.ui.BaseBindingFragment
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.databinding.FragmentShareBinding

/**
 * Share tab: the share button sends the app's Google Play link through the system chooser.
 */
class ShareFragment : BaseBindingFragment<FragmentShareBinding>(FragmentShareBinding::class) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.shareBt.setOnClickListener { shareApp() }
    }

    private fun shareApp() {
        val link = "https://play.google.com/store/apps/details?id=${requireContext().packageName}"
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.main_share_message, link))
        // createChooser shows the picker every time, even if one app is the default for
        // ACTION_SEND. main_share_message takes the link as its format argument.
        startActivity(Intent.createChooser(send, getString(R.string.main_share_chooser)))
    }

    companion object {
        fun newInstance() = ShareFragment()
    }
}
