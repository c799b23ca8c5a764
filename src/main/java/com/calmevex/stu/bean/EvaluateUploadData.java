/*
 * Mutable holder that gathers the inputs of one evaluation upload. Its principle lists use
 * Evaluate.Principle, so both classes share one threshold shape.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class EvaluateUploadData {
    public String fileName, recordId, refText;
    public boolean needResult;
    public int pageIndex, delay;
    public ArrayList<Evaluate.Principle> principles, wordPrinciples;
    /**
     * These explicit zeros match Java's own defaults, so a field that is never assigned reads 0.
     */
    public int online = 0;
    public int stScore = 0;
    public float optimizedScore = 0;
    public int isOutDict = 0;
    public int wordsType = 0;
    public long startEvaluateTime = 0;
    public long endEvaluateTime = 0;
}
