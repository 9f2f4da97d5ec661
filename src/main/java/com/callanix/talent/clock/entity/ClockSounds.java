/*
 * Resolves ring display names to file names, raw resources and presence on storage. Each call
 * re-reads the clock_sound_effect_and_file_name array and splits every entry at its first colon,
 * so display names cannot contain a colon while file names can. File matching ignores extensions,
 * and a name with no entry passes through unchanged in both directions, so a file outside the list
 * is treated as its own display name.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.FileUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

/**
 * The rings: each entry of the clock_sound_effect_and_file_name array is "display name:file name".
 * Only the classic ring is bundled (R.raw.clock); the others are files under
 * ZalveDorApp.DIR_CLOCK_SOUNDS, fetched when missing.
 */
public class ClockSounds {

    private static final String NAME_DIVIDER = ":";

    private static String[][] getSoundEntries() {
        String[] items = ZalveDorApp.getContext().getResources()
                .getStringArray(R.array.clock_sound_effect_and_file_name);
        String[][] entries = new String[items.length][];
        for (int i = 0; i < items.length; i++) {
            int index = items[i].indexOf(NAME_DIVIDER);
            // Each entry must contain the divider; without one, indexOf gives -1 and substring
            // throws.
            entries[i] = new String[] {items[i].substring(0, index), items[i].substring(index + 1)};
        }
        return entries;
    }

    public static String getDefaultSoundName() {
        return ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_clock);
    }

    /** "a.mp3" gives "a"; a name without extension is returned as it is, null gives "". */
    public static String getFileNameNoFileNameExtension(String fileName) {
        if (StrUtils.isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        // index > 0 keeps a leading dot, so ".mp3" comes back unchanged, while "a.b.mp3" gives
        // "a.b".
        return index > 0 ? fileName.substring(0, index) : fileName;
    }

    /**
     * The display name of a ring file, given with or without its extension. A file of no entry
     * gives its own name without extension.
     */
    public static String getSoundDisplayNameByFileName(String fileName) {
        String name = getFileNameNoFileNameExtension(fileName);
        for (String[] entry : getSoundEntries()) {
            // Both sides lose their extension, so "ring" and "ring.mp3" find the same entry.
            if (getFileNameNoFileNameExtension(entry[1]).equals(name)) {
                return entry[0];
            }
        }
        return name;
    }

    /** The file of a display name; a name of no entry is taken as the file name. */
    public static String getSoundFileNameByDisplayName(String displayName) {
        for (String[] entry : getSoundEntries()) {
            if (entry[0].equals(displayName)) {
                return entry[1];
            }
        }
        return displayName;
    }

    /** The raw resource of a bundled ring, 0 for the others. */
    public static int getSoundRecourseIDByDisplayName(String displayName) {
        if (getDefaultSoundName().equals(displayName)) {
            return R.raw.clock;
        }
        return 0;
    }

    /**
     * True for the silent ring, the bundled ring, and a ring whose file is in the sounds folder.
     */
    public static boolean isDefaultSoundsExistInProjectOrSDcard(String displayName) {
        // Silent needs no file and the bundled ring ships in the package, so only the other rings
        // go on to the file check.
        if (ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_silent).equals(displayName)
                || getSoundRecourseIDByDisplayName(displayName) > 0) {
            return true;
        }
        return FileUtils.exists(ZalveDorApp.DIR_CLOCK_SOUNDS + getSoundFileNameByDisplayName(displayName));
    }
}
