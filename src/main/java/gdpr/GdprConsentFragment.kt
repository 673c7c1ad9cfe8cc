package gdpr

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import auth.Authenticator
import com.alrofen.gdpr.lib.ui.GdprSettingsActivity2
import com.torravel.sandiegotrolleybus.R
import kotlinx.coroutines.launch
import legal.LegalUrls
import org.koin.android.ext.android.inject
import repository.GdprRepository

/**
 * The consent notice, shown while the signed-in user's consent is pending. Accept stores the
 * consent; Settings marks the notice as seen and opens the consent settings. Once the choice is
 * stored, the notice closes and calls its host back.
 */
class GdprConsentFragment : DialogFragment(R.layout.fragment_gdpr_consent) {

    /** The host of the notice, called back when the notice has closed. */
    interface GdprListener {
        fun onGdprDialogDismissed()
    }

    private val gdprRepository: GdprRepository by inject()
    private val authenticator: Authenticator by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        isCancelable = false
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LegalUrls.bindLinks(
            requireActivity() as AppCompatActivity,
            view.requireViewById(R.id.gdprTermsTv),
            view.requireViewById(R.id.gdprPrivacyTv)
        )
        view.requireViewById<View>(R.id.gdprAcceptBt).setOnClickListener {
            close { uid -> gdprRepository.saveGdprNoticeDirectAcceptation(uid) }
        }
        view.requireViewById<View>(R.id.gdprSettingsBt).setOnClickListener {
            GdprSettingsActivity2.start(requireContext())
            close { uid -> gdprRepository.saveGdprNoticeSeen(uid) }
        }
    }

    private fun close(store: suspend (uid: String) -> Unit) {
        lifecycleScope.launch {
            store(authenticator.getUserId())
            dismiss()
            (activity as? GdprListener)?.onGdprDialogDismissed()
        }
    }

    companion object {
        fun getInstance() = GdprConsentFragment()
    }
}
