/*
 * Holds the vote state of one item's voting: a value, a vote count, an average, and a tally for
 * each answer id. Right after construction neither the value nor the tally map is null, but
 * setValue can still store null. makeClone returns a copy whose map and AnswerTally objects are
 * new, so counts can change in the copy without touching this state.
 */
package voting;

import com.jalsalio.sdk.domain.Voting;

import java.util.HashMap;
import java.util.Map;

public class VotingState {

    private final Long itemId;
    private final Voting voting;
    /**
     * This field is not final, so callers can replace it through setValue, including with null.
     */
    private Long value;
    private int count;
    private float average;
    /**
     * The reference is final but the map stays mutable, and getValues hands out this same map.
     */
    private final Map<Long, AnswerTally> values;

    public VotingState(Long itemId, Voting voting, Long value, int count, float average,
            Map<Long, AnswerTally> values) {
        this.itemId = itemId;
        this.voting = voting;
        // A null value is stored as 0L, so new VotingState(1L, v, null, 0, 0f, null).getValue()
        // returns 0.
        this.value = value != null ? value : 0L;
        this.count = count;
        this.average = average;
        // A non-null map is kept as given, not copied, so the caller and this state share it.
        this.values = values != null ? values : new HashMap<Long, AnswerTally>();
    }

    /**
     * Each tally is rebuilt from its count. The Voting object and the boxed item id and value are
     * shared with this state, not duplicated.
     */
    public VotingState makeClone() {
        Map<Long, AnswerTally> copies = new HashMap<Long, AnswerTally>();
        for (Map.Entry<Long, AnswerTally> entry : values.entrySet()) {
            copies.put(entry.getKey(), new AnswerTally(entry.getValue().getCount()));
        }
        return new VotingState(itemId, voting, value, count, average, copies);
    }

    public Long getItemId() {
        return itemId;
    }

    public Voting getVoting() {
        return voting;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    /**
     * This is the live map, so any put, remove or AnswerTally.setCount made through it changes
     * this state.
     */
    public Map<Long, AnswerTally> getValues() {
        return values;
    }
}
