/*
 * Every public method ends in event, which joins the event name and its arguments into one info
 * line. For example, event("skin_apply", 2, "x") logs "skin_apply [2, x]". Page and timer methods
 * come in pairs: a start call records elapsedRealtime under a key in a shared map, and the
 * matching end call removes it and logs the elapsed milliseconds. An end with no matching start
 * logs nothing. The three nested instances group feature, sticker-list and sync-flag calls.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics. There is no analytics server: every event goes through {@link #event}, which
 * writes it to logcat. Feature events are reached through {@link #featureEvents} only.
 */
public class StatsTracker {

    /**
     * Log tag for every line this class writes.
     */
    private static final String TAG = "StatsTracker";

    /**
     * Shared single instances. FeatureEvents and StickerStats hold no fields, so one of each can
     * serve every caller.
     */
    public static final FeatureEvents featureEvents = new FeatureEvents();
    public static final StickerStats stickerStats = new StickerStats();
    /**
     * SyncFlags is the only nested type with state, and this instance is what every caller reads
     * and sets.
     */
    public static final SyncFlags syncFlags = new SyncFlags();

    /** Start times of open pages and running timers, by page name or timer key. */
    private static final Map<Object, Long> started = new HashMap<Object, Long>();

    /** The one sink. */
    static void event(String name, Object... args) {
        // Arrays.toString prints nulls and mixed types. With a Call key named "getSkins",
        // ("call_ok", key, "35ms") logs "call_ok [getSkins, 35ms]".
        Log.i(TAG, args.length == 0 ? name : name + " " + Arrays.toString(args));
    }

    /**
     * Synchronized on the class, the same lock end uses, because HashMap has no locking of its
     * own.
     */
    private static synchronized void start(Object key) {
        started.put(key, SystemClock.elapsedRealtime());
    }

    /** Logs how long key ran, if it was started, and forgets it. */
    private static void end(String name, Object key) {
        Long since;
        // Only the removal holds the lock; the logging below runs outside it.
        synchronized (StatsTracker.class) {
            since = started.remove(key);
        }
        // Null when the key was never started or was already ended, so a second endPage for the
        // same page logs nothing.
        if (since != null) {
            // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes. A start
            // at 10000 and an end at 10350 log "350ms".
            event(name, key, (SystemClock.elapsedRealtime() - since) + "ms");
        }
    }

    /** A server call being timed; each call is its own key. */
    private static final class Call {
        /**
         * Used only by toString, so logs show the call name while each handle stays a distinct
         * key.
         */
        final String name;

        /**
         * equals and hashCode are not overridden, so two handles made for the same name are
         * different map keys and can be timed at the same time.
         */
        Call(String name) {
            this.name = name;
        }

        /**
         * Makes the log show the call name instead of an object identity string.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    // pages and views
    public static void trackPage(String page) {
        // The page name is the key, so opening the same page twice before it is ended keeps only
        // the later start time.
        start(page);
    }

    public static void endPage(String page) {
        end("page", page);
    }

    /**
     * Keyed by class name, so two live instances of one fragment class share a single entry.
     */
    public static void trackFragmentStart(Object fragment) {
        trackPage(fragment.getClass().getName());
    }

    public static void trackFragmentEnd(Object fragment) {
        endPage(fragment.getClass().getName());
    }

    /**
     * Views are timed like pages under their class name, and their durations log as "page" too.
     */
    public static void trackViewStart(Object view) {
        trackPage(view.getClass().getName());
    }

    public static void trackViewEnd(Object view) {
        endPage(view.getClass().getName());
    }

    // timers: server calls get a handle from getSetting, downloads are keyed by their tag
    public static Object getSetting(String call) {
        // A fresh handle for each call. The caller must keep it and pass it to finishTimer or
        // pauseTimer, or its start time stays in the map.
        Call handle = new Call(call);
        start(handle);
        return handle;
    }

    /**
     * Logs the elapsed time as "call_ok" and drops the handle, so a later pauseTimer on it logs
     * nothing.
     */
    public static void finishTimer(Object call) {
        end("call_ok", call);
    }

    /**
     * Logs the elapsed time as "call_failed"; after finishTimer on the same handle it logs
     * nothing.
     */
    public static void pauseTimer(Object call) {
        end("call_failed", call);
    }

    /**
     * Starts timing under the tag and logs the given length at once. ("skin_7", 2048) logs
     * "download_start [skin_7, 2048]".
     */
    public static void startTimer(Object tag, long length) {
        start(tag);
        event("download_start", tag, length);
    }

    public static void stopTimer(Object tag) {
        end("download_end", tag);
    }

    /**
     * For a given tag, only the first of stopTimer or resumeTimer logs, because the first one
     * removes the start time.
     */
    public static void resumeTimer(Object tag) {
        end("download_cancelled", tag);
    }

    // main screens and update
    public static void logSettingEntryMain() {
        // With no arguments, only the name is logged, without brackets.
        event("setting_entry_main");
    }

    public static void logUpdateCheckStart() {
        event("update_check_start");
    }

    public static void logUpdateCheckFailed() {
        event("update_check_failed");
    }

    public static void logUpdateCheckSuccess() {
        event("update_check_success");
    }

    public static void logUpdateStart() {
        event("update_start");
    }

    public static void logUpdateFailed() {
        event("update_failed");
    }

    public static void logDownloadStart() {
        event("update_download_start");
    }

    public static void logDownloadSuccess() {
        event("update_download_success");
    }

    public static void logDownloadFailed() {
        event("update_download_failed");
    }

    // skins
    public static void logSkinEnable(String name) {
        // A null name is still logged, as "skin_enable [null]".
        event("skin_enable", name);
    }

    public static void logSkinDel(String name) {
        event("skin_del", name);
    }

    public static void logChangeBatch() {
        event("custom_skin_change_batch");
    }

    public static void logCustomSkinSelected(String name) {
        event("custom_skin_selected", name);
    }

    public static void logCustomSkinUsed(String name) {
        event("custom_skin_used", name);
    }

    // languages
    public static void logLangEnable(String name) {
        event("lang_enable", name);
    }

    public static void logLangDisable(String name) {
        event("lang_disable", name);
    }

    public static void logLangDel(String name) {
        event("lang_del", name);
    }

    public static void logLangUpdate(String name) {
        event("lang_update", name);
    }

    public static void logLangDownStart(String name) {
        event("lang_down_start", name);
    }

    // settings
    public static void logSettingBtnSound(String onOff) {
        // onOff is logged exactly as the caller spells it.
        event("setting_sound", onOff);
    }

    public static void logSettingBtnVibrate(String onOff) {
        event("setting_vibrate", onOff);
    }

    public static void logSettingErrorCorrection(String onOff) {
        event("setting_error_correction", onOff);
    }

    public static void logSettingAssociate(String onOff) {
        event("setting_associate", onOff);
    }

    public static void logSettingAddSpace(String onOff) {
        event("setting_add_space", onOff);
    }

    public static void logSettingBegCapitalize(String onOff) {
        event("setting_beg_capitalize", onOff);
    }

    public static void logSettingUserExp(String onOff) {
        event("setting_user_exp", onOff);
    }

    public static void logSettingWifiUpdateLex(String onOff) {
        event("setting_wifi_update_lex", onOff);
    }

    public static void logSettingFaq() {
        event("setting_faq");
    }

    public static void logSettingRanking() {
        event("setting_ranking");
    }

    public static void logSettingPrivacy() {
        event("setting_privacy");
    }

    public static void logSettingAboutUs() {
        event("setting_about_us");
    }

    // keyboard
    public static void logKbSkinMore() {
        event("kb_skin_more");
    }

    public static void logKbSkinSetting(String name) {
        event("kb_skin_setting", name);
    }

    public static void logKbEmoji(String tab) {
        event("kb_emoji", tab);
    }

    public static void logEmojiFav() {
        event("kb_emoji_fav");
    }

    public static void logKbLangDownload(String name) {
        event("kb_lang_download", name);
    }

    /**
     * The locale string is logged as given, with no normalising.
     */
    public static void logKbChangeLang(String locale) {
        event("kb_change_lang", locale);
    }

    /** Feature events of every screen, manager and keyboard part. */
    public static class FeatureEvents {
        // app, setup and tabs
        public void logMainActivityCreate() {
            event("main_create");
        }

        public void logSetupActivityCreate() {
            event("setup_create");
        }

        public void logBeforeSetupGuideActivity() {
            event("setup_before_guide");
        }

        public void logSetupGuideActivityCreate() {
            event("setup_guide_create");
        }

        public void logClickImeEnable() {
            event("setup_click_ime_enable");
        }

        public void logClickImeActivate() {
            event("setup_click_ime_activate");
        }

        public void logClickUserAgreement() {
            event("setup_click_user_agreement");
        }

        public void logImeEnabled() {
            event("setup_ime_enabled");
        }

        public void logImeActivated() {
            event("setup_ime_activated");
        }

        /**
         * The boolean is logged as the second value, for example "tab_skin [true]".
         */
        public void logSkinFragSelect(boolean synced) {
            event("tab_skin", synced);
        }

        public void logEmojiFragSelect(boolean synced) {
            event("tab_emoji", synced);
        }

        public void logDictFragSelect(boolean synced) {
            event("tab_dict", synced);
        }

        public void logLangFragSelect(boolean synced) {
            event("tab_lang", synced);
        }

        public void logKeyboardChooseSuggestion() {
            event("kb_choose_suggestion");
        }

        // skins
        public void logSkinPreview(int type, String id) {
            // type is logged as a number and id as given, for example "skin_preview [1, abc]".
            event("skin_preview", type, id);
        }

        public void logSkinApply(int type, String id) {
            event("skin_apply", type, id);
        }

        public void logSkinChooseConfirm(int type, String id) {
            event("skin_choose_confirm", type, id);
        }

        public void logSkinDownloadClick(int type, String id) {
            event("skin_download_click", type, id);
        }

        public void logSkinDownloadCancelClick(int type, String id) {
            event("skin_download_cancel_click", type, id);
        }

        public void logSkinDownloadStart(int type, String id) {
            event("skin_download_start", type, id);
        }

        public void logSkinDownloadOk(int type, String id) {
            event("skin_download_ok", type, id);
        }

        /**
         * flag is logged as a third value, for example "skin_download_fail [1, abc, false]".
         */
        public void logSkinDownloadFail(int type, String id, boolean flag) {
            event("skin_download_fail", type, id, flag);
        }

        public void logSkinBatchDeleteClick(int type) {
            event("skin_batch_delete_click", type);
        }

        public void logSkinBatchDeleteConfirm(int type) {
            event("skin_batch_delete_confirm", type);
        }

        // languages
        public void logLangDownloadClick(String id) {
            event("lang_download_click", id);
        }

        public void logLangDownloadCancelClick(String id) {
            event("lang_download_cancel_click", id);
        }

        public void logLangDownloadStart(String id) {
            event("lang_download_start", id);
        }

        public void logLangDownloadOk(String id) {
            event("lang_download_ok", id);
        }

        /**
         * Same shape as the skin failure event, without the type: "lang_download_fail [en, true]".
         */
        public void logLangDownloadFail(String id, boolean flag) {
            event("lang_download_fail", id, flag);
        }

        public void logLangDeleteClick(String id) {
            event("lang_delete_click", id);
        }

        public void logLangDeleteConfirm(String id) {
            event("lang_delete_confirm", id);
        }

        public void logLangDeleteBatchClick() {
            event("lang_delete_batch_click");
        }

        /**
         * Both values are logged in order, for example "lang_choose_layout [en_US, qwerty]".
         */
        public void logLangChooseLayout(String lang, String layout) {
            event("lang_choose_layout", lang, layout);
        }

        public void logSwitchLanguage(String locale) {
            event("lang_switch", locale);
        }

        // dictionaries
        public void logDictDownloadClick(String id) {
            event("dict_download_click", id);
        }

        public void logDictDownloadCancelClick(String id) {
            event("dict_download_cancel_click", id);
        }

        public void logDictDownloadStart(String id) {
            event("dict_download_start", id);
        }

        public void logDictDownloadOk(String id) {
            event("dict_download_ok", id);
        }

        public void logDictDownloadFail(String id, boolean flag) {
            event("dict_download_fail", id, flag);
        }

        // stickers and the collection
        public void logEmojiDownloadStart(String id) {
            event("emoji_download_start", id);
        }

        public void logEmojiDownloadOk(String id) {
            event("emoji_download_ok", id);
        }

        public void logEmojiDownloadFail(String id, boolean flag) {
            event("emoji_download_fail", id, flag);
        }

        public void logEmojiBatchDeleteClick() {
            event("emoji_batch_delete_click");
        }

        public void logEmojiBatchDeleteConfirm() {
            event("emoji_batch_delete_confirm");
        }

        public void logStickerDeleteClick(String id) {
            event("sticker_delete_click", id);
        }

        public void logStickerDeleteConfirm(String id) {
            event("sticker_delete_confirm", id);
        }

        // custom stickers: store, making, result
        public void logEmojiCustomDownloadClick(String id) {
            event("custom_download_click", id);
        }

        public void logEmojiCustomDownloadCancelClick(String id) {
            event("custom_download_cancel_click", id);
        }

        public void logEmojiCustomDownloadStart(String id) {
            event("custom_download_start", id);
        }

        public void logEmojiCustomDownloadOk(String id) {
            event("custom_download_ok", id);
        }

        public void logEmojiCustomDownloadFail(String id, boolean flag) {
            event("custom_download_fail", id, flag);
        }

        public void logEmojiCustomCpBatchDeleteClick() {
            event("custom_cp_batch_delete_click");
        }

        public void logEmojiCustomCpBatchDeleteConfirm() {
            event("custom_cp_batch_delete_confirm");
        }

        public void logEmojiCustomPhotoTakeClick() {
            event("custom_photo_take_click");
        }

        public void logEmojiCustomPhotoHistoryClick() {
            event("custom_photo_history_click");
        }

        public void logEmojiCustomPhotoCameraChangeClick() {
            event("custom_photo_camera_change_click");
        }

        public void logEmojiCustomPhotoGoMakeClick() {
            event("custom_photo_go_make_click");
        }

        public void logEmojiCustomMakeFromAlbumClick() {
            event("custom_make_from_album_click");
        }

        public void logEmojiCustomAlbumOpenClick() {
            event("custom_album_open_click");
        }

        public void logEmojiCustomMaskClick() {
            event("custom_mask_click");
        }

        /**
         * The position is logged as an int, for example "custom_mask_choose [3]".
         */
        public void logEmojiCustomMaskChoose(int position) {
            event("custom_mask_choose", position);
        }

        public void logEmojiCustomStoreClick() {
            event("custom_store_click");
        }

        public void logEmojiCustomResultItemClick() {
            event("custom_result_item_click");
        }

        public void logEmojiCustomResultDownload() {
            event("custom_result_download");
        }

        /**
         * The three share-target methods log one event name and differ only in the target string
         * argument.
         */
        public void logEmojiCustomResultShareFacebook() {
            event("custom_result_share", "facebook");
        }

        public void logEmojiCustomResultShareWhatsapp() {
            event("custom_result_share", "whatsapp");
        }

        public void logEmojiCustomResultShareMessenger() {
            event("custom_result_share", "messenger");
        }

        // one-time sticker guides
        public void logGuideStickerMakeShow() {
            // Each guide logs the same show, click and dismiss triple of events.
            event("guide_make_show");
        }

        public void logGuideStickerMakeClick() {
            event("guide_make_click");
        }

        public void logGuideStickerMakeDismiss() {
            event("guide_make_dismiss");
        }

        public void logGuideStickerPutFaceShow() {
            event("guide_put_face_show");
        }

        public void logGuideStickerPutFaceClick() {
            event("guide_put_face_click");
        }

        public void logGuideStickerPutFaceDismiss() {
            event("guide_put_face_dismiss");
        }

        public void logGuideStickerGetMoreShow() {
            event("guide_get_more_show");
        }

        public void logGuideStickerGetMoreClick() {
            event("guide_get_more_click");
        }

        public void logGuideStickerGetMoreDismiss() {
            event("guide_get_more_dismiss");
        }
    }

    /** Sticker pack list events. */
    public static class StickerStats {
        /**
         * These event names differ from the FeatureEvents sticker names:
         * "sticker_pack_delete_click" here, "sticker_delete_click" there.
         */
        public void onDownloadClick(String id) {
            event("sticker_download_click", id);
        }

        public void onDownloadCancel(String id) {
            event("sticker_download_cancel", id);
        }

        public void onDeleteClick(String id) {
            event("sticker_pack_delete_click", id);
        }

        public void onDeleteConfirm(String id) {
            event("sticker_pack_delete_confirm", id);
        }

        public void onMakeStickerClick() {
            event("sticker_make_click");
        }
    }

    /** Which server lists have loaded since the app started; the managers set them, the tab events read them. */
    public static class SyncFlags {
        /**
         * volatile, so a flag set on one thread is seen on another without locking; the shown code
         * only ever sets them from false to true.
         */
        private volatile boolean skin, emoji, customEmoji, dict, lang;

        public void markSkinSynced() {
            skin = true;
        }

        public void markEmojiSynced() {
            emoji = true;
        }

        public void markCustomEmojiSynced() {
            customEmoji = true;
        }

        public void markDictSynced() {
            dict = true;
        }

        public void markLangSynced() {
            lang = true;
        }

        public boolean isSkinSynced() {
            return skin;
        }

        /**
         * Needs both lists loaded: emoji true with customEmoji false gives false.
         */
        public boolean isEmojiSynced() {
            return emoji && customEmoji;
        }

        public boolean isDictSynced() {
            return dict;
        }

        public boolean isLangSynced() {
            return lang;
        }
    }
}
