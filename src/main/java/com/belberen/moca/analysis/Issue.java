package com.belberen.moca.analysis;

public class Issue implements Comparable<Issue> {

	private String _message;
	private IssueLevel _level;

	public static Issue newIssue(String message, IssueLevel level) {
		return new Issue(message, level);
	}
	
	/**
	 * Each call makes a new object, but equals treats all no-issue values as equal, so remove()
	 * can find them.
	 */
	public static Issue noIssue() {
		return new Issue("", IssueLevel.NONE);
	}

	/**
	 * Constructs a new issue; use {@link Issue#newIssue(String, IssueLevel)} or {@link Issue#noIssue()}
	 * @param message What the issue found was
	 * @param level The severity of the issue
	 */
	private Issue(String message, IssueLevel level) {
		_message = message;
		_level = level;
	}

	public IssueLevel getIssueLevel() {
		return _level;
	}

	public String getMessage() {
		return _message;
	}

	@Override
	public String toString() {
		return _level + " " + _message;
	}

	/**
	 * Orders by enum declaration order, NONE < INFO < WARN < ERROR, then by message text.
	 */
	@Override
	public int compareTo(Issue o) {
		/* Compare on severity first */
		int compareTo = getIssueLevel().compareTo(o.getIssueLevel());

		/* If that is equal then do the message */
		if (compareTo == 0)
			return getMessage().compareTo(o.getMessage());

		return compareTo;
	}

	/**
	 * Uses the same two fields as equals, which keeps hash-based collections consistent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_level == null) ? 0 : _level.hashCode());
		result = prime * result
				+ ((_message == null) ? 0 : _message.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Issue other = (Issue) obj;
		if (_level != other._level)
			return false;
		if (_message == null) {
			if (other._message != null)
				return false;
		} else if (!_message.equals(other._message))
			return false;
		return true;
	}
}
