package com.evrivel.ue4;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the game's sensitive words in a text. The words are kept in a character tree; match
 * type 1 takes the shortest word found at a position, match type 2 the longest.
 */
public class SensitivewordFilter {

	private final Node mRoot = new Node();

	private static class Node {
		/**
		 * The tree is keyed per char, so a surrogate pair takes two levels.
		 */
		final Map<Character, Node> next = new HashMap<Character, Node>();
		/**
		 * Marks that a word ends here. Longer words can still continue below this node.
		 */
		boolean isEnd;
	}

	public SensitivewordFilter(String[] words) {
		for (String word : words) {
			// Null and empty words are skipped.
			if (word == null || word.length() == 0) {
				continue;
			}
			Node node = mRoot;
			for (int i = 0; i < word.length(); i++) {
				Node child = node.next.get(word.charAt(i));
				if (child == null) {
					child = new Node();
					node.next.put(word.charAt(i), child);
				}
				node = child;
			}
			node.isEnd = true;
		}
	}

	/**
	 * Length of the sensitive word that starts at beginIndex, or 0 when none starts there.
	 */
	private int checkSensitiveWord(String text, int beginIndex, int matchType) {
		int matchLength = 0;
		Node node = mRoot;
		for (int i = beginIndex; i < text.length(); i++) {
			node = node.next.get(text.charAt(i));
			if (node == null) {
				// The first char with no branch ends the search.
				break;
			}
			if (node.isEnd) {
				// For example, with the words "ab" and "abc" and the text "abcd", type 1 returns 2
				// and type 2 returns 3.
				matchLength = i - beginIndex + 1;
				// Any other matchType behaves like type 2.
				if (matchType == 1) {
					break;
				}
			}
		}
		return matchLength;
	}

	/**
	 * Each sensitive word in the text is replaced by replaceChar as a whole.
	 */
	public String replaceSensitiveWord(String text, int matchType, String replaceChar) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int length = checkSensitiveWord(text, i, matchType);
			if (length > 0) {
				result.append(replaceChar);
				// The matched text is skipped, so matches never overlap, and each word becomes one
				// replaceChar whatever its length.
				i += length;
			} else {
				result.append(text.charAt(i));
				i++;
			}
		}
		return result.toString();
	}
}
