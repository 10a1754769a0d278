package model;

/**
 * A choice question of the review statistics: its number (index), full score and the correct
 * option letters (type: one letter = single choice, more = multiple choice).
 */
public class ChoiceEntity {

    private String index;
    private String score;
    private String type;

    public ChoiceEntity(String index, String score, String type) {
        this.index = index;
        this.score = score;
        this.type = type;
    }

    public String getIndex() {
        return index;
    }

    public String getScore() {
        return score;
    }

    public String getType() {
        return type;
    }
}
