package com.quavador.libbase.file;

import com.quavador.libbase.b.DdsKeysDir;

public class DdsKeysUtils {
   public static final String PATH_WAKEUP_WORDS = "";
        public static final String PATH_TTS_CUSTOMAUDIO = "tts_custom_audio.json";
        public static final String PATH_TTS_CONFIG = "tts_config.json";
        private String mPath;

        /**
         * The given path goes through DdsKeysDir.getInstance().getPath before use, and the file is created here so get can
         * read it right after construction.
         */
        public DdsKeysUtils(String path) {
            mPath = DdsKeysDir.getInstance().getPath(path);
            FileUtils.createOrExistsFile(mPath);
        }

        public void save(String json) {
            FileIOUtils.writeFileFromBytesByChannel(mPath, json.getBytes(), true);
        }

        public String get() {
            return FileIOUtils.readFile2String(mPath);
        }

        /**
         * Deletes the file itself; only a new instance recreates it.
         */
        public void clear() {
            FileUtils.deleteFile(mPath);
        }
}
