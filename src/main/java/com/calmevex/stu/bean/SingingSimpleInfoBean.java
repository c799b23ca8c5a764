/*
 * Holds a list of SimpleInfo exercise entries in data, each with course and exercise ids, a title
 * and a list of dubbing videos. Each video carries its mute, acoustic and bgm media URLs and the
 * dub text.
 */
package com.calmevex.stu.bean;

import java.io.Serializable;
import java.util.List;

public class SingingSimpleInfoBean extends BaseBean implements Serializable {
    public class SimpleInfo implements Serializable {
        public int courseId;
        public int courseStudyExercisesId;

        public int index;
        public String title;
        public int exercisesType;
        public int courseStudyExercisesDetailId;
        public int version;
        public List<DubbingVideoListBean> dubbingVideoList;

        /**
         * A non-static inner class, so serializing one also writes its enclosing SimpleInfo and,
         * through that, the outer bean.
         */
        public class DubbingVideoListBean implements Serializable {

            public int exercisesElementId;
            public String muteVideoUrl;
            public String acousticVideoUrl;
            public String dubText;
            public String bgmAudioUrl;
            public String acousticAudioUrl;
            public String bgmVideoUrl;
        }
    }


    public List<SimpleInfo> data;
}
