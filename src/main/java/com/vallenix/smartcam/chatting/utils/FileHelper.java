package com.vallenix.smartcam.chatting.utils;

import com.vallenix.smartcam.managers.LocaleFileManager;

import java.io.File;

/**
 * Local files of the chat users.
 */
public class FileHelper {

    /**
     * Path of a chat user's avatar in the app's user-icon cache folder:
     * &lt;user icon dir&gt;/&lt;userName&gt;.png (the file may not exist).
     */
    public static String getUserAvatarPath(String userName) {
        return LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_USER_ICON_PATH)
                + File.separator + userName + ".png";
    }
}
