/*
 * Holds only a nested enum that names the two kinds of vote data, answer and fivestar.
 */
package voting;

public class VotingAction {

    public enum VoteData {
        answer, fivestar
    }
}
