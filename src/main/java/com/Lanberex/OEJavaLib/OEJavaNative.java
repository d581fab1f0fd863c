/*
 * Routes every call through one static listener that the host application registers, so callers
 * reach sound, music, data-pack download, in-app purchase, licensing, expansion file, social,
 * cloud and web view features through these methods without depending on its type. Each private
 * static method checks whether a listener is set and, if so, returns whatever the matching
 * On-method returns. Otherwise it does nothing or returns a fixed fallback: false, 0, 0f, an empty
 * string, -1, or an enum ordinal. The only state is the listener field, which
 * setApplicationEventListener replaces, so the results depend on whether and when a listener was
 * registered.
 */
package com.Lanberex.OEJavaLib;

import com.Lanberex.OEJavaLib.APKExpansion.ExpansionManager;
import com.Lanberex.OEJavaLib.IAP.IAPDefines;
import com.Lanberex.OEJavaLib.MarketLicensing.MLDefines;

public class OEJavaNative {

    /**
     * Contract the registered object must meet. Sound calls share an int handle: OnCreateSound
     * returns it and the other sound methods take it back as idx. Data-pack calls are keyed by an
     * int PackID, which OnDDLGetDatapackID maps from a pack name. Purchase calls are keyed by a
     * product ID string. State queries return plain ints rather than enum values, so the
     * implementer must return ordinals that match those used as fallbacks below.
     */
    public interface ApplicationEventListener {
        int OnCreateSound(String FileName);
        void OnDestroySound(int idx);
        void OnPlaySound(int idx);
        void OnPauseSound(int idx);
        void OnStopSound(int idx);
        void OnSetSoundPitch(int idx, float pitch);
        void OnSetSoundVolume(int idx, float volume);
        void OnSetSoundLoop(int idx, boolean bLoop);
        boolean OnIsSoundPlaying(int idx);
        boolean OnIsSoundPaused(int idx);
        void OnSetSFXMasterVolume(float v);
        float OnGetSFXMasterVolume();
        void OnPlayMusic(String FileName, boolean bLoop);
        void OnStopMusic();
        void OnSetMusicVolume(float v);
        float OnGetMusicVolume();
        void OnPauseMusic();
        void OnResumeMusic();
        void OnTerminateApp();
        boolean OnDDLIsRequiredDataInstalled();
        int OnDDLGetNumRegisteredPacks();
        void OnDDLCommsPost(String URL, String PostData, String ProtocolID);
        void OnDDLStartPackDownload(int PackID);
        float OnDDLGetPackDownloadProgress(int PackID);
        void OnDDLDeleteDatapack(int PackID);
        int OnDDLGetDatapackID(String PackName);
        String OnDDLGetDatapackName(int PackID);
        int OnDDLGetDatapackFileSize(int PackID);
        boolean OnDDLGetDatapackIsRequired(int PackID);
        String OnDDLGetDatapackDescription(int PackID);
        String OnDDLGetDatapackFileName(int PackID);
        boolean OnDDLGetDatapackIsInstalled(int PackID);
        void OnIAPSetProductList(String[] ProductList);
        void OnIAPActivatePurchase(String ProductID);
        void OnIAPConsumePurchase(String ProductID);
        boolean OnIAPIsStoreAvailable();
        int OnIAPGetProductPurchaseState(String ProductID);
        int OnIAPGetProductPurchaseCount(String ProductID);
        int OnLicensingGetState();
        int OnExpansionGetState();
        int OnExpansionGetPercentage();
        void OnExpansionStartDownload(boolean bStart);
        boolean OnExpansionDoesFileExist(boolean bMainFile);
        boolean OnExpansionIsFileNeeded();
        
        boolean OnSocialCanSupportAPI(int APIType);
        void OnSocialInit();
        boolean OnSocialIsInit();
        void OnSocialSignIn();
        void OnSocialShowOverlay(int OverlayType, int APIType, String ID);
        void OnSocialUnlockAchievement(int APIType, String ID, float Progress);
        void OnSocialSubmitLeaderboard(int APIType, String ID, long Score);
        
        boolean OnCloudIsSupported();
        boolean OnCloudIsOnNetwork();
        void OnCloudSignIn();
        void OnCloudSignOut();
        boolean OnCloudIsSignedIn();
        void OnCloudReset();
        void OnCloudAddDocumentInfo(String FilePath, String MIMEType);
        void OnCloudSaveToCloud();
        void OnCloudLoadFromCloud();
       
        boolean OnIsWebViewShown();
        void OnShowWebView(String URL, String Script);
        
    }
    
    /**
     * Single shared receiver for all calls. Until it is set, and after it is set to null, every
     * method falls back to its no-listener result.
     */
    private static ApplicationEventListener listener;
    /**
     * Replaces any earlier listener outright; no chain is kept. Passing null switches every bridge
     * method back to its fallback result.
     */
    public static void setApplicationEventListener(ApplicationEventListener eventListener) {
        listener = eventListener;
    }
    
    /**
     * Returns -1 when no listener is set, so callers can tell a missing listener apart from any
     * non-negative handle the listener returns.
     */
    private static int CreateSound(String FileName) {
        if (listener != null) {
            return listener.OnCreateSound(FileName);
        }
        return -1;
    }
    private static void DestroySound(int idx) {
        if (listener != null) {
            listener.OnDestroySound(idx);
        }
    }
    private static void PlaySound(int idx) {
        if (listener != null) {
            listener.OnPlaySound(idx);
        }
    }
    private static void PauseSound(int idx) {
        if (listener != null) {
            listener.OnPauseSound(idx);
        }
    }
    private static void StopSound(int idx) {
        if (listener != null) {
            listener.OnStopSound(idx);
        }
    }
    private static void SetSoundPitch(int idx, float pitch) {
        if (listener != null) {
            listener.OnSetSoundPitch(idx, pitch);
        }
    }
    private static void SetSoundVolume(int idx, float volume) {
        if (listener != null) {
            listener.OnSetSoundVolume(idx, volume);
        }
    }
    private static void SetSoundLoop(int idx, boolean bLoop) {
        if (listener != null) {
            listener.OnSetSoundLoop(idx, bLoop);
        }
    }    
    
    /**
     * With no listener, this and IsSoundPaused both return false, so a sound can read as neither
     * playing nor paused.
     */
    private static boolean IsSoundPlaying(int idx) {
        if (listener != null) {
            return listener.OnIsSoundPlaying(idx);
        }
        return false;
    }
    
    private static boolean IsSoundPaused(int idx) {
        if (listener != null) {
            return listener.OnIsSoundPaused(idx);
        }
        return false;
    }
    
    /**
     * Calls on the listener are ignored while no listener is set, so the value passed here is lost
     * rather than stored for later.
     */
    private static void SetSFXMasterVolume(float v) {
        if (listener != null) {
            listener.OnSetSFXMasterVolume(v);
        }
    }
    
    /**
     * Falls back to 0f, the same result a listener gives when the master volume is really zero.
     */
    private static float GetSFXMasterVolume() {
        if (listener != null) {
            return listener.OnGetSFXMasterVolume();
        }
        return 0f;
    }
    
    /**
     * The loop flag is forwarded together with the file name, so looping is chosen when playback
     * starts.
     */
    private static void PlayMusic(String FileName, boolean bLoop) {
        if (listener != null) {
            listener.OnPlayMusic(FileName, bLoop);
        }
    }
    
    private static void StopMusic() {
        if (listener != null) {
            listener.OnStopMusic();
        }
    }
    
    private static void SetMusicVolume(float v) {
        if (listener != null) {
            listener.OnSetMusicVolume(v);
        }
    }
    
    private static float GetMusicVolume() {
        if (listener != null) {
            return listener.OnGetMusicVolume();
        }
        return 0f;
    }
    
    private static void PauseMusic() {
        if (listener != null) {
            listener.OnPauseMusic();
        }
    }
    
    private static void ResumeMusic() {
        if (listener != null) {
            listener.OnResumeMusic();
        }
    }
    
    /**
     * Has no effect without a listener; nothing here ends the process on its own.
     */
    private static void TerminateApp() {
        if (listener != null) {
            listener.OnTerminateApp();
        }
    }
    
    /**
     * Reports the required data as missing when no listener is set, the cautious answer for any
     * caller that gates startup on it.
     */
    private static boolean DDLIsRequiredDataInstalled() {
        if (listener != null) {
            return listener.OnDDLIsRequiredDataInstalled();
        }
        return false;
    }
    
    private static int DDLGetNumRegisteredPacks() {
        if (listener != null) {
            return listener.OnDDLGetNumRegisteredPacks();
        }
        return 0;
    }
    
    private static void DDLCommsPost(String URL, String PostData, String ProtocolID) {
        if (listener != null) {
            listener.OnDDLCommsPost(URL, PostData, ProtocolID);
        }
    }
    
    private static void DDLStartPackDownload(int PackID) {
        if (listener != null) {
            listener.OnDDLStartPackDownload(PackID);
        }
    }
    
    /**
     * Returns 0f with no listener, so progress simply stays at its starting value.
     */
    private static float DDLGetPackDownloadProgress(int PackID) {
        if (listener != null) {
            return listener.OnDDLGetPackDownloadProgress(PackID);
        }
        return 0f;
    }
    
    private static void DDLDeleteDatapack(int PackID) {
        if (listener != null) {
            listener.OnDDLDeleteDatapack(PackID);
        }
    }
    
    /**
     * Falls back to 0. That cannot be told apart from a listener that maps the name to pack 0.
     */
    private static int DDLGetDatapackID(String PackName) {
        if (listener != null) {
            return listener.OnDDLGetDatapackID(PackName);
        }
        return 0;
    }
    
    /**
     * This and the other string getters return an empty string rather than null without a
     * listener, so callers can use the result directly.
     */
    private static String DDLGetDatapackName(int PackID) {
        if (listener != null) {
            return listener.OnDDLGetDatapackName(PackID);
        }
        return "";
    }
    
    private static int DDLGetDatapackFileSize(int PackID) {
        if (listener != null) {
            return listener.OnDDLGetDatapackFileSize(PackID);
        }
        return 0;
    }
    
    private static boolean DDLGetDatapackIsRequired(int PackID) {
        if (listener != null) {
            return listener.OnDDLGetDatapackIsRequired(PackID);
        }
        return false;
    }
    
    private static String DDLGetDatapackDescription(int PackID) {
        if (listener != null) {
            return listener.OnDDLGetDatapackDescription(PackID);
        }
        return "";
    }
    
    private static String DDLGetDatapackFileName(int PackID) {
        if (listener != null) {
            return listener.OnDDLGetDatapackFileName(PackID);
        }
        return "";
    }
    
    private static boolean DDLGetDatapackIsInstalled(int PackID) {
        if (listener != null) {
            return listener.OnDDLGetDatapackIsInstalled(PackID);
        }
        return false;
    }
    
    /**
     * Java passes the array reference, so the listener receives the caller's own array object, and
     * changes made to it later remain visible through that reference.
     */
    private static void IAPSetProductList(String[] Products) {
        if (listener != null) {
            listener.OnIAPSetProductList(Products);
        }
    }
    
    private static void IAPActivatePurchase(String ProductID) {
        if (listener != null) {
            listener.OnIAPActivatePurchase(ProductID);
        }
    }
    
    private static void IAPConsumePurchase(String ProductID) {
        if (listener != null) {
            listener.OnIAPConsumePurchase(ProductID);
        }
    }
    
    private static boolean IAPIsStoreAvailable() {
        if (listener != null) {
            return listener.OnIAPIsStoreAvailable();
        }
        return false;
    }
    
    /**
     * The fallback is the position of CANCELED in IAPDefines.PurchaseState. Reordering that enum
     * changes the number returned here, and the listener's return values must use the same
     * ordinals.
     */
    private static int IAPGetProductPurchaseState(String ProductID) {
        if (listener != null) {
            return listener.OnIAPGetProductPurchaseState(ProductID);
        }
        return IAPDefines.PurchaseState.CANCELED.ordinal();
    }
    
    private static int IAPGetProductPurchaseCount(String ProductID) {
        if (listener != null) {
            return listener.OnIAPGetProductPurchaseCount(ProductID);
        }
        return 0;
    }
    
    /**
     * Returns the ordinal of LICENSE_MODULE_MISSING when no listener is set. Like the other
     * ordinal fallbacks, it depends on that enum's declaration order.
     */
    private static int LicensingGetState() {
        if (listener != null) {
            return listener.OnLicensingGetState();
        }
        return MLDefines.LicenseState.LICENSE_MODULE_MISSING.ordinal();
    }
    
    /**
     * Falls back to the ordinal of ExpansionManager.ExpansionState.EXPANSION_MODULE_MISSING, which
     * ties this value to that enum's order.
     */
    private static int ExpansionGetState() {
        if (listener != null) {
            return listener.OnExpansionGetState();
        }
        return ExpansionManager.ExpansionState.EXPANSION_MODULE_MISSING.ordinal();
    }
    
    private static int ExpansionGetPercentage() {
        if (listener != null) {
            return listener.OnExpansionGetPercentage();
        }
        return 0;
    }
    
    /**
     * The boolean is forwarded unchanged, so the listener alone decides what true and false mean
     * for the download.
     */
    private static void ExpansionStartDownload(boolean bStart) {
        if (listener != null) {
            listener.OnExpansionStartDownload(bStart);
        }
    }
    
    /**
     * bMainFile chooses which expansion file the listener checks; without a listener neither one
     * is reported as existing.
     */
    private static boolean ExpansionDoesFileExist(boolean bMainFile) {
        if (listener != null) {
            return listener.OnExpansionDoesFileExist(bMainFile);
        }
        return false;
    }
    
    /**
     * Returns false with no listener, which reads as no expansion file being needed.
     */
    private static boolean ExpansionIsFileNeeded() {
        if (listener != null) {
            return listener.OnExpansionIsFileNeeded();
        }
        return false;
    }
    /**
     * Reports no support for any APIType when no listener is set, so callers that check this first
     * skip the other social calls.
     */
    private static boolean SocialCanSupportAPI(int APIType) {
        if(listener !=null){
            return listener.OnSocialCanSupportAPI(APIType);
        }
        return false;
    }
    
    private static void SocialInit() {
        if(listener !=null){
            listener.OnSocialInit();
        }
    }
    
    private static boolean SocialIsInit() {
        if(listener !=null){
            return listener.OnSocialIsInit();
        }
        return false;
    }
    
    private static void SocialSignIn() {
        if(listener !=null){
            listener.OnSocialSignIn();
        }
    }
    
    /**
     * The overlay type, API type and ID pass through as raw values, and the listener interprets
     * them.
     */
    private static void SocialShowOverlay(int OverlayType, int APIType, String ID) {
        if(listener !=null){
            listener.OnSocialShowOverlay(OverlayType, APIType, ID);
        }
    }
    
    /**
     * The progress float goes to the listener unchanged, with no range check here.
     */
    private static void SocialUnlockAchievement(int APIType, String ID, float Progress) {
        if(listener !=null){
            listener.OnSocialUnlockAchievement(APIType, ID, Progress);
        }
    }
    
    /**
     * The score keeps its long width all the way to the listener, so no narrowing happens in this
     * layer.
     */
    private static void SocialSubmitLeaderboard(int APIType, String ID, long Score) {
        if(listener !=null){
            listener.OnSocialSubmitLeaderboard(APIType, ID, Score);
        }
    }
    
    /**
     * Returns false without a listener, like the other cloud queries, so cloud features read as
     * unavailable.
     */
    private static boolean CloudIsSupported() {
        if (listener != null) {
            return listener.OnCloudIsSupported();
        }
        return false;
    }
    private static boolean CloudIsOnNetwork() {
        if (listener != null) {
            return listener.OnCloudIsOnNetwork();
        }
        return false;
    }
    private static void CloudSignIn() {
        if(listener !=null){
            listener.OnCloudSignIn();
        }
    }
    private static void CloudSignOut() {
        if(listener !=null){
            listener.OnCloudSignOut();
        }
    }
    private static boolean CloudIsSignedIn() {
        if (listener != null) {
            return listener.OnCloudIsSignedIn();
        }
        return false;
    }
    private static void CloudReset() {
        if(listener !=null){
            listener.OnCloudReset();
        }
    }
    /**
     * Takes a file path and MIME type and passes them on; any document list is held by the
     * listener, since this class keeps no state but the listener.
     */
    private static void CloudAddDocumentInfo(String FilePath, String MIMEType) {
        if(listener !=null){
            listener.OnCloudAddDocumentInfo(FilePath, MIMEType);
        }
    }
    private static void CloudSaveToCloud() {
        if(listener !=null){
            listener.OnCloudSaveToCloud();
        }
    }
    private static void CloudLoadFromCloud() {
        if(listener !=null){
            listener.OnCloudLoadFromCloud();
        }
    }
    
    /**
     * Returns false without a listener, so no web view is reported as shown.
     */
    private static boolean IsWebViewShown() {
        if(listener !=null){
            return listener.OnIsWebViewShown();
        }
        return false;
    }
    private static void ShowWebView(String URL, String Script) {
        if(listener !=null){
            // Both URL and script are forwarded as given.
            listener.OnShowWebView(URL, Script);
        }
    }
}
