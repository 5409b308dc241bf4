/*
 * The activity read for type "question_answer". Its data object carries the chosen question option
 * under the "question_option" key, which is reached through getQuestionAnswer.
 */
package stream;

import com.jalsalio.sdk.domain.question.Question;

public class QuestionAnswerActivity extends Activity {

	public static class QuestionAnswer {

		private Question.Option question_option;

		public Question.Option getQuestionOption() {
			return question_option;
		}
	}

	private QuestionAnswer data;

	public QuestionAnswer getQuestionAnswer() {
		return data;
	}
}
