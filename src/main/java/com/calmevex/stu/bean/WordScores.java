/*
 * Holds a list of words, each pairing its text with a Scores object that has one int overall
 * value.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class WordScores {
    public class Scores {
        public int overall;
    }

    public class Word {
        public String word;
        public Scores scores;
    }

    public ArrayList<Word> words;
}
