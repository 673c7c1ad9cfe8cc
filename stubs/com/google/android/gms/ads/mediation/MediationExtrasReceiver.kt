// Stand-in for AdMob's MediationExtrasReceiver (play-services-ads): marks an adapter class that takes
// network extras in AdRequest.Builder.addNetworkExtrasBundle.
package com.google.android.gms.ads.mediation

interface MediationExtrasReceiver
