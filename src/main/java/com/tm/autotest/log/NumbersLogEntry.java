package com.tm.autotest.log;

import com.tm.autotest.AutoTask;
import com.tm.message.Message2;

import java.util.Arrays;

/**
 * The type Numbers log entry.
 */
public class NumbersLogEntry extends BaseLogEntry {

	/**
	 * By default the "numbers" list holds one empty-string entry rather than being empty.
	 */
	private String[] numbers = {""};
	/**
	 * -1 marks values that were never set.
	 */
	private int css = -1;
	private int cse = -1;
	private long cstartTs = -1;
	private long cendTs = -1;

	/**
	 * Instantiates a new Numbers log entry.
	 *
	 * @param task the task
	 */
	public NumbersLogEntry(AutoTask task) {
		super(task);
	}

	private static Message2 numberEntry(String number) {
		return new Message2().putString("number", number);
	}

	@Override
	public void handleMessage(Message2 msg) {
		super.handleMessage(msg);
		Message2 s = new Message2();
		// Call fields go into a separate message that is merged after the base fields.
		s.putInt("css", css).putInt("cse", cse).putTime("cstartTs", cstartTs).putTime("cendTs", cendTs);
		s.putMapped("numbers", Arrays.asList(numbers), NumbersLogEntry::numberEntry);
		msg.putAll(s);
	}

	@Override
	public void update(AutoTask task) {
		// Only delegates; nothing here depends on the numbers fields.
		super.update(task);
	}

	/**
	 * Sets cse.
	 *
	 * @param cse the cse
	 */
	public void setCse(int cse) {
		this.cse = cse;
	}

	/**
	 * Sets numbers.
	 *
	 * @param numbers the numbers
	 */
	public void setNumbers(String[] numbers) {
		this.numbers = numbers;
	}

	/**
	 * Sets css.
	 *
	 * @param css the css
	 */
	public void setCss(int css) {
		this.css = css;
	}

	/**
	 * Sets cend ts.
	 *
	 * @param cendTs the cend ts
	 */
	public void setCendTs(long cendTs) {
		this.cendTs = cendTs;
	}

	/**
	 * Sets cstart ts.
	 *
	 * @param cstartTs the cstart ts
	 */
	public void setCstartTs(long cstartTs) {
		this.cstartTs = cstartTs;
	}
}
