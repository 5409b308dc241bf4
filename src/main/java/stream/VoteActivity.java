/*
 * The activity read for type "vote". Its data object holds the voting, the chosen answer and a
 * rating that may be absent.
 */
package stream;

import com.jalsalio.sdk.domain.Voting;
import com.jalsalio.sdk.domain.VotingAnswer;

public class VoteActivity extends Activity {

	public static class Vote {

		private Voting voting;
		private VotingAnswer answer;
		private Integer rating;

		public Voting getVoting() {
			return voting;
		}

		public VotingAnswer getAnswer() {
			return answer;
		}

		/**
		 * A rating missing from the JSON is stored as null, and it reads here as 0 instead of
		 * failing on unboxing.
		 */
		public int getRating() {
			return rating != null ? rating : 0;
		}
	}

	private Vote data;

	public Vote getVote() {
		return data;
	}
}
