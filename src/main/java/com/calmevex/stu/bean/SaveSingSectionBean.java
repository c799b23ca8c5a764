/*
 * Groups the section, exercise and exercise detail ids, the section and exercise type codes and an
 * index with a five-part evaluation score and a list of answers.
 */
package com.calmevex.stu.bean;

import java.util.List;

/**
 * Description：存储唱歌每小节得分
 */
public class SaveSingSectionBean {

    public int courseSectionId;
    public int courseStudyExercisesId;
    public int courseStudyExercisesDetailId;
    public int sectionType;
    public int exercisesType;
    public int index;

    public EvaluationResult evaluationResult;

    public List<SingingDetailInfoBean.AnswerListBean> answerList;

    /**
     * This nested class is static, so it can be created without a SaveSingSectionBean.
     */
    public static class EvaluationResult{

        public int overall;
        public int pronunciation;
        public int rhythm;
        public int fluency;
        public int integrity;
    }
}
