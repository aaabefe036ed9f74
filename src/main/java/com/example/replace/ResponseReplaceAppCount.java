/*
 * Holds the payload of a reply that reports app counts for a phone plus a score. The payload is
 * one Data object set on top of whatever ReplaceAppList supplies, and its accessors store and
 * return values as given.
 */
package com.example.replace;

/**
 * 获取手机需要替换的app数量以及可替换的几个其他选项.
 * Data.TrashAppCount 需要替换的数量
 * Data.CanReplaceAppCount 可替代的数量
 * Data.Score 比分
 * Data.GoodAppCount 珍藏的数量
 * Data.RecommendAppCount 权威推荐的数量
 */
public class ResponseReplaceAppCount extends ReplaceAppList {

    /**
     * Null until setData is called. The field and its type share the name Data, which Java allows
     * because variable and type names are resolved apart, so the setter's Data = data assigns the
     * field.
     */
    private Data Data;

    public Data getData() {
        return Data;
    }

    public void setData(Data data) {
        Data = data;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing ResponseReplaceAppCount instance.
     * Each int count reads 0 when it was never set, so a missing count and a real zero look the
     * same.
     */
    class Data{
        private int TrashAppCount;
        private int CanReplaceAppCount;
        private int GoodAppCount;
        private int RecommendAppCount;
        /**
         * Kept as a String rather than a number, so it reads null when unset and needs parsing
         * before any arithmetic.
         */
        private String Score;

        public int getTrashAppCount() {
            return TrashAppCount;
        }

        public void setTrashAppCount(int trashAppCount) {
            TrashAppCount = trashAppCount;
        }

        public int getCanReplaceAppCount() {
            return CanReplaceAppCount;
        }

        public void setCanReplaceAppCount(int canReplaceAppCount) {
            CanReplaceAppCount = canReplaceAppCount;
        }

        public int getGoodAppCount() {
            return GoodAppCount;
        }

        public void setGoodAppCount(int goodAppCount) {
            GoodAppCount = goodAppCount;
        }

        public int getRecommendAppCount() {
            return RecommendAppCount;
        }

        public void setRecommendAppCount(int recommendAppCount) {
            RecommendAppCount = recommendAppCount;
        }

        public String getScore() {
            return Score;
        }

        public void setScore(String score) {
            Score = score;
        }
    }

}
