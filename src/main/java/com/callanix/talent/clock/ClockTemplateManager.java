/*
 * Keeps a lazily created singleton that maps clock group keys to three drawable resource ids, and
 * loads clock templates from bundled assets, downloaded JSON files and the template database. On a
 * first run or after an app version change, load unpacks the bundled template zip and parses the
 * group index file, preferring a downloaded temp copy, which it promotes over the main index. It
 * then reloads the database and walks the group tree through intDB, which calls
 * loadLocalClockTemplate for each leaf group. requestClockTemplates saves one group's server
 * response as a JSON file, and loadLocalClockTemplate later promotes a temp file into the template
 * directory and writes its templates to the database. Load state, sync times and the file save
 * time share one private SharedPreferences file named by DATA.
 */
package com.callanix.talent.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.http.HttpRequest;
import com.callanix.talent.common.http.HttpResponse;
import com.callanix.talent.common.http.JSONSerializer;
import com.callanix.talent.common.http.collector.SyncClockTemplateCollector;
import com.callanix.talent.common.http.collector.SyncClockTemplateParamsCollector;
import com.callanix.talent.common.http.request.SyncClockTemplateRequest;
import com.callanix.talent.common.utils.DeviceUtils;
import com.callanix.talent.common.utils.FileUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClockTemplateManager {
    
    /**
     * Name of the private SharedPreferences file that every preference method here opens; reset
     * clears all of it, first-load state included.
     */
    private static final String DATA = ClockTemplateManager.class.getName() + ".DATA";
    private static final String CLOCK_FILE_SAVE_TIEM = ClockTemplateManager.class.getName() + ".CLOCK_FILE_SAVE_TIEM";
    /**
     * Boolean key read with a default of true, so a fresh install counts as a first load until
     * saveFirstLoadStatus(false) runs.
     */
    private static final String CLOCK_FILE_SAVE_FIRST_LOAD_STATUS = ClockTemplateManager.class.getName() + ".CLOCK_FILE_SAVE_FIRST_LOAD_STATUS";
    /**
     * App version stored by saveFirstLoadStatus; when it differs from the running version,
     * isFirstLoad returns true again.
     */
    private static final String CLOCK_FILE_SAVE_LOAD_VERSION = ClockTemplateManager.class.getName() + ".CLOCK_FILE_SAVE_LOAD_VERSION";
    
    /**
     * Indexes into each int[3] in mClockGroupIconMap; getClockTemplateIconRID treats any other
     * status value as CLOCK_TEMPLATE_ICON_DRAWABLE.
     */
    public static final int CLOCK_TEMPLATE_ICON_HIGHLIGHT = 0;
    public static final int CLOCK_TEMPLATE_ICON_NORMAL = 1;
    public static final int CLOCK_TEMPLATE_ICON_DRAWABLE = 2;
    /**
     * Map key of the fallback icon triple, used for empty or unknown group keys.
     */
    public static final String CLOCK_TEMPLATE_ICON_DEFAULT = "morennaozhong";
    public static final String CLOCK_TEMPLATE_ICON_ZIDINGYINAOZHONG = "zidingyinaozhong";

    private static final String LOG_TAG = ClockTemplateManager.class.getSimpleName();
    
    /**
     * Set by the first getInstatnce call and reused after that.
     */
    private static ClockTemplateManager mInstance;
    /**
     * Group key to {highlight, normal, drawable} resource ids; filled in the constructor and only
     * read elsewhere in this class.
     */
    private Map<String, int[]> mClockGroupIconMap = new HashMap<String, int[]>();
    
    /**
     * Template index id to display label for a few special templates; public and not read inside
     * this class.
     */
    public Map<String, String> mSpecialGroupTimeMap = new HashMap<String, String>();
    /**
     * Template index id to close-way code, read by getClockCloseWay.
     */
    public Map<String, Integer> mCustomCloseWayMap = new HashMap<String, Integer>();
    
    /**
     * Builds the fixed icon table with one triple per group, each indexed by the
     * CLOCK_TEMPLATE_ICON_ constants, plus the special-template maps. The
     * CLOCK_TEMPLATE_ICON_DEFAULT triple must stay in the table, because lookups of unknown keys
     * fall back to it.
     */
    private ClockTemplateManager() {
        
        // 起床闹钟
        int[] qichuangnaozhong = new int[3];
        qichuangnaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.qichuangnaozhong_highlight_view;
        qichuangnaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.qichuangnaozhong_normal_view;
        qichuangnaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_qichuangnaozhong;
        mClockGroupIconMap.put("qichuangnaozhong", qichuangnaozhong);
        
        // 健康闹钟
        int[] jiankangnaozhong = new int[3];
        jiankangnaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.jiankangnaozhong_highlight;
        jiankangnaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.jiankangnaozhong_normal;
        jiankangnaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_jiankangnaozhong;
        mClockGroupIconMap.put("jiankangnaozhong", jiankangnaozhong);
        
        // 娱乐闹钟
        int[] yulenaozhong = new int[3];
        yulenaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.yulenaozhong_highlight;
        yulenaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.yulenaozhong_normal;
        yulenaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_yulenaozhong;
        mClockGroupIconMap.put("yulenaozhong", yulenaozhong);
        
        // 教育闹钟
        int[] jiaoyunaozhong = new int[3];
        jiaoyunaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.jiaoyunaozhong_highlight;
        jiaoyunaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.jiaoyunaozhong_normal;
        jiaoyunaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_jiaoyunaozhong;
        mClockGroupIconMap.put("jiaoyunaozhong", jiaoyunaozhong);
        
        // 理财闹钟
        int[] licainaozhong = new int[3];
        licainaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.licainaozhong_highlight;
        licainaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.licainaozhong_normal;
        licainaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_licainaozhong;
        mClockGroupIconMap.put("licainaozhong", licainaozhong);
        
        // 生活闹钟
        int[] shenghuonaozhong = new int[3];
        shenghuonaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.shenghuonaozhong_highlight;
        shenghuonaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.shenghuonaozhong_normal;
        shenghuonaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_shenghuonaozhong;
        mClockGroupIconMap.put("shenghuonaozhong", shenghuonaozhong);
        
        // 育儿闹钟
        int[] yuernaozhong = new int[3];
        yuernaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.yuernaozhong_highlight;
        yuernaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.yuernaozhong_normal;
        yuernaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_yuernaozhong;
        mClockGroupIconMap.put("yuernaozhong", yuernaozhong);
        
        // 工作闹钟
        int[] gongzuonaozhong = new int[3];
        gongzuonaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.gongzuonaozhong_highlight;
        gongzuonaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.gongzuonaozhong_normal;
        gongzuonaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_gongzuonaozhong;
        mClockGroupIconMap.put("gongzuonaozhong", gongzuonaozhong);
        
        // 自定义闹钟
        int[] zidingyinaozhong = new int[3];
        zidingyinaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.zidingyinaozhong_highlight;
        zidingyinaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.zidingyinaozhong_normal;
        zidingyinaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_zidingyinaozhong;
        mClockGroupIconMap.put("zidingyinaozhong", zidingyinaozhong);
        
        // 默认图标
        int[] morennaozhong = new int[3];
        morennaozhong[CLOCK_TEMPLATE_ICON_HIGHLIGHT] = R.drawable.group_default_icon_highlight_view;
        morennaozhong[CLOCK_TEMPLATE_ICON_NORMAL] = R.drawable.group_default_icon_normal_view;
        morennaozhong[CLOCK_TEMPLATE_ICON_DRAWABLE] = R.drawable.clock_icon_default_group;
        mClockGroupIconMap.put(CLOCK_TEMPLATE_ICON_DEFAULT, morennaozhong);
        
        // 科学起床
        mSpecialGroupTimeMap.put("qichuangnaozhong_kexueqichuangnaozhong", "科学起床-合理自然醒");
        // 暴力起床
        mSpecialGroupTimeMap.put("qichuangnaozhong_baoliqichuangnaozhong", "暴力起床-专治起不来");
        // 自虐起床闹钟
        mSpecialGroupTimeMap.put("qichuangnaozhong_zinveqichuangnaozhong", "自虐起床一摇到一定醒");
        
        // 自虐起床 
        mCustomCloseWayMap.put("qichuangnaozhong_zinveqichuangnaozhong", 10000);
    }
    
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ClockTemplateManager getInstatnce() {
        if (mInstance == null) {
            mInstance = new ClockTemplateManager();
        }
        return mInstance;
    }
    
    /**
     * Resolves an icon id with fallbacks. An empty key becomes the default key, a status outside
     * 0..2 becomes CLOCK_TEMPLATE_ICON_DRAWABLE, and a key not in the table uses the default
     * triple. Example: key "abc" with status 7 returns the default triple's element 2.
     */
    public int getClockTemplateIconRID(String key, int status) {
        if (StrUtils.isEmpty(key)) {
            key = CLOCK_TEMPLATE_ICON_DEFAULT;
        }
        if (status != CLOCK_TEMPLATE_ICON_HIGHLIGHT && status != CLOCK_TEMPLATE_ICON_NORMAL &&
                status != CLOCK_TEMPLATE_ICON_DRAWABLE) {
            status = CLOCK_TEMPLATE_ICON_DRAWABLE;
        }
        int[] srcs = mClockGroupIconMap.get(key);
        if (srcs == null) {
            srcs = mClockGroupIconMap.get(CLOCK_TEMPLATE_ICON_DEFAULT);
        }
        return srcs[status];
    }
    
    /**
     * Returns the mapped code, or 0 for any id not in mCustomCloseWayMap; a null id also gives 0,
     * since HashMap.containsKey(null) is false here.
     */
    public int getClockCloseWay(String indexId) {
        if (mCustomCloseWayMap.containsKey(indexId)) {
            return mCustomCloseWayMap.get(indexId);
        } else {
            return 0;
        }
    }
    
    /**
     * Reduces the index id to its group key first, so every template in a group shares that
     * group's icons.
     */
    public int getClockIconRIDByIndexId(String indexId, int status) {
        return getClockTemplateIconRID(getClockIconKeyByIndexId(indexId), status);
    }
    
    /**
     * Takes the text before the first underscore as the group key. Example:
     * "qichuangnaozhong_kexueqichuangnaozhong" gives "qichuangnaozhong". An id with no underscore
     * is returned whole, and an empty id gives CLOCK_TEMPLATE_ICON_DEFAULT.
     */
    public String getClockIconKeyByIndexId(String indexId) {
        int index = -1;
        String iconKey;
        if (StrUtils.isEmpty(indexId)) {
            iconKey = ClockTemplateManager.CLOCK_TEMPLATE_ICON_DEFAULT;
        } else {
            index = indexId.indexOf("_");
            if (index == -1) {
                iconKey = indexId;
            } else {
                iconKey = indexId.substring(0, index);
            }
        }
        return iconKey;
    }
    
    /**
     * Imports the group index into the database. It returns early, leaving the first-load flag
     * unchanged, when this is not a first load and there is no temp index or the temp index fails
     * to parse. On a first load, a missing or unparsable temp index falls back to the main index
     * file.
     */
    public void load() {
        boolean isNeedRefresh = false;
        boolean isFirstLoad = isFirstLoad();
        if (isFirstLoad) {
            // Runs before any index is parsed, so the first-load fallback below reads the freshly
            // unpacked main index.
            exportTemplates();
        }
        List<ClockTemplate> tempalteList = null;
        if (FileUtils.exists(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH)) {
            tempalteList = parseClockGroupJSONFile(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH);
            if (tempalteList != null) {
                // The temp index is deleted only after the copy over the main index succeeds, so a
                // failed copy leaves it in place.
                if (FileUtils.fileCpy(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH, ZalveDorApp.CLOCK_TEMPLATE_INDEX_FILE_PATH, true)) {
                    FileUtils.deleteFile(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH);
                }
                // Tells reloadClockTemplate that the list came from a downloaded index rather than
                // the bundled one.
                isNeedRefresh = true;
            } else {
                if (isFirstLoad) {
                    tempalteList = parseClockGroupJSONFile(ZalveDorApp.CLOCK_TEMPLATE_INDEX_FILE_PATH);
                } else {
                    return;
                }
            }
        } else {
            if (isFirstLoad) {
                tempalteList = parseClockGroupJSONFile(ZalveDorApp.CLOCK_TEMPLATE_INDEX_FILE_PATH);
            } else {
                return;
            }
        }
        // An empty or null list skips the database reload, but the first-load flag is still
        // cleared below.
        if (tempalteList != null && tempalteList.size() > 0) {
            Log.v(LOG_TAG, "Template size: " + tempalteList.size());
            ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).reloadClockTemplate(tempalteList, isNeedRefresh);
            // An empty parent id starts the group walk at the top level of the tree.
            intDB("");
        }
        // Also stores the current app version, so the next call counts as a first load only after
        // a version change or reset.
        saveFirstLoadStatus(false);
    }
    
    /**
     * True exactly when load would import something: on a first load, or when a temp index file is
     * waiting.
     */
    public boolean isNeedLoadClockGroup() {
        return isFirstLoad() || FileUtils.exists(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH);
    }
    
    /**
     * Java binds && before ||, so this is true when the template file is missing and the database
     * has a refresh status for the id, or whenever the database says the id needs a refresh.
     */
    public boolean isNeedLoadClockTemplate(String templateId) {
        String filePath = ZalveDorApp.DIR_CLOCK_TEMPLATE + templateId + ".json";
        return !FileUtils.exists(filePath) && ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).isExistTemplateRefreshStatus(templateId) ||
                ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).isNeedRefresh(templateId);
    }
    
    /**
     * Empties both template directories and unpacks the bundled zip asset into DIR_CLOCK_TEMPLATE.
     * Any exception is logged and swallowed, so load carries on with whatever files are present.
     */
    private void exportTemplates() {
        Log.v(LOG_TAG, "exportTemplates start");
        try {
            FileUtils.clearFileInDir(ZalveDorApp.DIR_CLOCK_TEMP);
            FileUtils.clearFileInDir(ZalveDorApp.DIR_CLOCK_TEMPLATE);
            InputStream is = ZalveDorApp.getContext().getResources().getAssets().open("template/template.zip");
            FileUtils.unZipFolder(is, ZalveDorApp.DIR_CLOCK_TEMPLATE);
        } catch (Exception e) {
            Log.e(LOG_TAG, "exportTemplates.Exception: " + e.getMessage());
        }
    }
    
    /**
     * Depth-first walk of the group tree stored in the database. A group with child groups is
     * recursed into, and a leaf group has its templates loaded through loadLocalClockTemplate. The
     * cast throws ClassCastException unless the returned list is an ArrayList.
     */
    private void intDB(String indexId) {
        ArrayList<ClockTemplate> list = (ArrayList<ClockTemplate>) ClockTemplateDbUtils.getInstance(
                        ZalveDorApp.getContext()).getGroupListByParentIndexId(indexId);
        
        for (ClockTemplate templateItem : list) {
            List<ClockTemplate> mClockTemplateList = ClockTemplateDbUtils.getInstance(
                    ZalveDorApp.getContext()).getGroupListByParentIndexId(templateItem.getIndexId());
            if (mClockTemplateList.size() > 0) {
                intDB(templateItem.getIndexId());
            } else {
                ClockTemplateManager.getInstatnce().loadLocalClockTemplate(templateItem.getIndexId());
            }
        }
    }
    
    /**
     * Requests one group's templates and stores the raw response as a file without parsing it. It
     * returns an empty list when the request succeeds or the id is empty (no request is sent
     * then), and null when the request fails.
     */
    public List<ClockTemplate> requestClockTemplates(String indexId) {
        List<ClockTemplate> collector = null;
        if (StrUtils.isEmpty(indexId)) {
            return new ArrayList<ClockTemplate>();
        }
        
        String did = DeviceUtils.getDeviceId();
        
        // The request carries the device id, device model, app version and the group id.
        SyncClockTemplateParamsCollector paramsCollector = new SyncClockTemplateParamsCollector();
        paramsCollector.setDid(did);
        paramsCollector.setType(DeviceUtils.getDeviceModel());
        paramsCollector.setVer(ZalveDorApp.getAppVersion());
        paramsCollector.setGid(indexId);
        HttpResponse response = new HttpResponse("");
        HttpRequest request = new SyncClockTemplateRequest(paramsCollector);
        request.doRequest(response);
        if (response.isSuccess()) {
            Log.v(LOG_TAG, String.valueOf(response.getBody()));
            collector = new ArrayList<ClockTemplate>();
            // A non-null body goes to the temp directory for loadLocalClockTemplate to promote
            // later. A null body writes an empty file straight into the template directory.
            if (response.getBody() != null) {
                String strBody = response.getBody().toString();
                FileUtils.write2File(strBody, ZalveDorApp.DIR_CLOCK_TEMP, indexId + ".json");
            } else {
                FileUtils.write2File("", ZalveDorApp.DIR_CLOCK_TEMPLATE, indexId + ".json");
            }
            
            // Runs after any successful response, with or without a body, and calls
            // updateTemplateLog for this id with false.
            ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).updateTemplateLog(indexId, false);
        }
        
        return collector;
    }
    
    /**
     * Returns the database rows for the group if there are any. Otherwise a temp JSON that parses
     * is promoted into the template directory and written to the database. Failing that, the
     * template-directory JSON is parsed and written. With neither file, an empty list is returned.
     */
    public List<ClockTemplate> loadLocalClockTemplate(String indexId) {
        List<ClockTemplate> collector = ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).getClockListByIndexId(indexId);
        if (collector == null || collector.isEmpty()) {
            final String tempJsonFilePath = ZalveDorApp.DIR_CLOCK_TEMP + indexId + ".json";
            final String jsonFilePath = ZalveDorApp.DIR_CLOCK_TEMPLATE + indexId + ".json";
            if (FileUtils.exists(tempJsonFilePath)) {
                collector = parseClockTemplateJSONFile(tempJsonFilePath);
                if (collector != null) {
                    // The temp file is deleted only after the copy succeeds.
                    if (FileUtils.fileCpy(tempJsonFilePath, jsonFilePath, true)) {
                        FileUtils.deleteFile(tempJsonFilePath);
                    }
                    
                    // Collects the template ids from the new file and passes them with the group
                    // id to deleteUnusedClockTemplateStatistics, before the database rows are
                    // replaced.
                    if (collector != null && !collector.isEmpty()) {
                        String[] templateIds = new String[collector.size()];
                        for (int i = 0; i < collector.size(); i++) {
                            ClockTemplate clock = collector.get(i);
                            templateIds[i] = String.valueOf(clock.getIndexId());
                        }
                        ClockDbUtils.getInstance(ZalveDorApp.getContext()).deleteUnusedClockTemplateStatistics(indexId, templateIds);
                    }
                    ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).updateClockTemplate(collector, indexId);
                    return collector;
                }
            }
            
            // Also reached when the temp file exists but fails to parse.
            if (FileUtils.exists(jsonFilePath)) {
                SyncClockTemplateCollector syncClockTemplateCollector = new SyncClockTemplateCollector();
                JSONSerializer.deserializeJSONObject(syncClockTemplateCollector, JSONSerializer.parseLocalJSONData(jsonFilePath));
                collector = syncClockTemplateCollector.getAllClocksTemplates();
                ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).updateClockTemplate(collector, indexId);
            } else {
                // No file is available, so the caller gets an empty list rather than null.
                collector = new ArrayList<ClockTemplate>();
            }
        }
        return collector;
    }
    
    /**
     * Uses the uid itself as the key in the same DATA file that holds the load flags; commit
     * writes synchronously.
     */
    public void saveLastSyncTime(String uid, long time) {
        SharedPreferences settings = ZalveDorApp.getContext()
                .getSharedPreferences(DATA, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(uid, time);
        editor.commit();
    }
    
    public long getLastSyncTime(String uid) {
        SharedPreferences settings = ZalveDorApp.getContext()
                .getSharedPreferences(DATA, Context.MODE_PRIVATE);
        // Returns 0 when no time has been saved for this uid.
        return settings.getLong(uid, 0);
    }
    
    public void saveClockTemplateFileSaveTime(long time) {
        SharedPreferences settings = ZalveDorApp.getContext()
                .getSharedPreferences(DATA, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(CLOCK_FILE_SAVE_TIEM, time);
        editor.commit();
    }
    
    public long getClockTemplateFileSaveTime() {
        SharedPreferences settings = ZalveDorApp.getContext()
                .getSharedPreferences(DATA, Context.MODE_PRIVATE);
        // Returns 0 until saveClockTemplateFileSaveTime has been called.
        return settings.getLong(CLOCK_FILE_SAVE_TIEM, 0);
    }
    
    /**
     * Removes every key in DATA, including sync times and the stored version, so the next load
     * unpacks the bundled templates again.
     */
    public void reset() {
        SharedPreferences settings = ZalveDorApp.getContext()
                .getSharedPreferences(DATA, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }
    
    private void saveFirstLoadStatus(boolean status) {
        SharedPreferences settings = ZalveDorApp.getContext()
                .getSharedPreferences(DATA, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CLOCK_FILE_SAVE_FIRST_LOAD_STATUS, status);
        editor.putString(CLOCK_FILE_SAVE_LOAD_VERSION, ZalveDorApp.getAppVersion());
        editor.commit();
    }
    
    /**
     * A first load happens when the flag is unset or true, or when the stored version (an empty
     * string if never saved) differs from the running version.
     */
    private boolean isFirstLoad() {
        SharedPreferences settings = ZalveDorApp.getContext()
                .getSharedPreferences(DATA, Context.MODE_PRIVATE);
        String localVersion = settings.getString(CLOCK_FILE_SAVE_LOAD_VERSION, "");
        String currentVersion = ZalveDorApp.getAppVersion();
        return (settings.getBoolean(CLOCK_FILE_SAVE_FIRST_LOAD_STATUS, true) || !localVersion.equals(currentVersion));
    }
    
    /**
     * Returns null when the file does not yield a JSON object, which loadLocalClockTemplate treats
     * as no usable temp file; otherwise returns the templates the collector extracts.
     */
    private List<ClockTemplate> parseClockTemplateJSONFile(String filePath) {
        JSONObject jsonObject = JSONSerializer.parseLocalJSONData(filePath);
        if (jsonObject == null) {
            return null;
        }
        SyncClockTemplateCollector collector = new SyncClockTemplateCollector();
        JSONSerializer.deserializeJSONObject(collector, jsonObject);
        return collector.getAllClocksTemplates();
    }
    
    /**
     * Same parsing as parseClockTemplateJSONFile, applied to group index files; null again means
     * the file is unusable, and load then falls back or returns.
     */
    private List<ClockTemplate> parseClockGroupJSONFile(String filePath) {
        JSONObject jsonObject = JSONSerializer.parseLocalJSONData(filePath);
        if (jsonObject == null) {
            return null;
        }
        SyncClockTemplateCollector collector = new SyncClockTemplateCollector();
        JSONSerializer.deserializeJSONObject(collector, jsonObject);
        return collector.getAllClocksTemplates();
    }
}
