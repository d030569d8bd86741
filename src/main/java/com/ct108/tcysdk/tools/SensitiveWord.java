/*
 * Loads the word list from assets once into a trie keyed by lower-cased characters. filterInfo
 * then scans the text left to right: at each position it walks the trie as far as it can and masks
 * the longest word found there. Until InitializationWork succeeds, the trie is empty and
 * filterInfo returns the text unchanged.
 */
package com.ct108.tcysdk.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 敏感词过滤：词库是assets里的tcysdk/sensitivewords.txt（UTF-8，一行一个词），
 * 发送的文字中出现的词换成同样个数的“*”，英文字母不分大小写，重叠时取最长的词
 */
public class SensitiveWord {

	private static final String WORDS_FILE = "tcysdk/sensitivewords.txt";

	private static SensitiveWord instance = null;

	/**
	 * 词库的字典树：每个节点是下一个字符到子节点的表，END表示到这里是一个完整的词
	 */
	private static final Character END = '\0';
	private HashMap<Character, Object> words = new HashMap<Character, Object>();
	private boolean initialized = false;

	public static SensitiveWord getInstance() {
		if (instance == null) {
			instance = new SensitiveWord();
		}
		return instance;
	}

	/**
	 * 读取词库，只在第一次调用时读
	 */
	public void InitializationWork(Context context) {
		if (initialized) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(WORDS_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				addWord(line.trim());
			}
			reader.close();
			// Set only after a full read, so a failed load is retried on the next call. Words
			// already added are simply walked again, since addWord reuses existing nodes.
			initialized = true;
		} catch (IOException e) {
			LogTcy.LogD("sensitive words not loaded: " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private void addWord(String word) {
		if (word.length() == 0) {
			return;
		}
		HashMap<Character, Object> node = words;
		for (int i = 0; i < word.length(); i++) {
			HashMap<Character, Object> next = (HashMap<Character, Object>) node.get(Character.toLowerCase(word.charAt(i)));
			if (next == null) {
				next = new HashMap<Character, Object>();
				node.put(Character.toLowerCase(word.charAt(i)), next);
			}
			node = next;
		}
		// END is used as a key to mark the end of a word; its value is never read.
		node.put(END, END);
	}

	/**
	 * 返回把敏感词换成“*”后的文字
	 */
	@SuppressWarnings("unchecked")
	public String filterInfo(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(text);
		int i = 0;
		while (i < text.length()) {
			// 从i开始能匹配的最长的词
			int matched = 0;
			HashMap<Character, Object> node = words;
			for (int j = i; j < text.length(); j++) {
				node = (HashMap<Character, Object>) node.get(Character.toLowerCase(text.charAt(j)));
				if (node == null) {
					break;
				}
				if (node.containsKey(END)) {
					// The walk keeps going after a match, so a longer word wins. With the words
					// "ab" and "abc", "abcd" becomes "***d".
					matched = j - i + 1;
				}
			}
			if (matched > 0) {
				for (int j = i; j < i + matched; j++) {
					result.setCharAt(j, '*');
				}
				// Scanning resumes after the masked word, so a word starting inside it is not
				// checked; unmatched positions advance by one.
				i += matched;
			} else {
				i++;
			}
		}
		return result.toString();
	}
}
