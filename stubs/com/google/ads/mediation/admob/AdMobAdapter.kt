// Stand-in for AdMob's own mediation adapter class (play-services-ads), used only as the key of the
// network extras bundle (npa / rdp) in AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob

import com.google.android.gms.ads.mediation.MediationExtrasReceiver

class AdMobAdapter : MediationExtrasReceiver
