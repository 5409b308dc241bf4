/*
 * A mutable vote count for one answer, kept per answer id in VotingState. The no-argument
 * constructor leaves the count at zero.
 */
package voting;

public class AnswerTally {

    private int count;

    public AnswerTally() {
    }

    public AnswerTally(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
