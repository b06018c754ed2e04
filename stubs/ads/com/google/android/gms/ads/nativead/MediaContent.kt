// Stand-in for Google Mobile Ads' MediaContent (the library is not served here): the stand-in ad's
// media, which MediaView shows as a plain grey block.
package com.google.android.gms.ads.nativead

class MediaContent
