/*
 * Turns a query into, per character, the set of uppercase letter codes it can stand for, and
 * matches those sets against a contact's newline-separated pinyin syllables. Letters map to their
 * own code; T9 digits map to the letters on their key. getPinyOnLetterIndex tries syllable
 * initials first, then runs of letters across syllables from the first syllable on. It returns a
 * status and the matched syllable positions, which ContactsValue uses to rank and highlight
 * results.
 */
package com.lantefen.display.Contact;

import com.lantefen.api.function.StringUtil;

import java.util.ArrayList;

/**
 * 伪码规则 数字：abc def ghi jkl mno pqrs tuv wxyz
 * 
 */
public class PhoneMateUtil {

	/**
	 * 将字符串 转为 a=65 的索引列表
	 * 
	 * @param inputLetterList
	 *            a-z 过滤索引列表
	 */
	public static ArrayList<ArrayList<Integer>> StringToCharArray(
			String inputLetterList) {
		ArrayList<ArrayList<Integer>> numCharLetter = null;

		if (StringUtil.isEmpty(inputLetterList)) {
			return null;
		}

		// Upper-cased because codes are compared directly with pinyin characters; e.g. "ab" gives
		// [[65], [66]].
		String s = inputLetterList.toUpperCase();
		numCharLetter = new ArrayList<ArrayList<Integer>>(s.length());

		for (int i = 0; i < s.length(); i++) {

			ArrayList<Integer> itemList = new ArrayList<Integer>(1);

			itemList.add((int) s.charAt(i));
			numCharLetter.add(itemList);
		}

		return numCharLetter;
	}

	/**
	 * 号码伪码集合 like abc def ghi jkl mno pqrs tuv wxyz，号码含1、0、*、#时返回null
	 * 
	 * @param inputNumber
	 *            要转为伪码的 号码
	 * @return 返回 伪码对应的位置
	 */
	public static ArrayList<ArrayList<Integer>> getNumberToCharArray(
			String inputNumber) {
		ArrayList<ArrayList<Integer>> numCharLetter = null;
		// A 0, 1, * or # anywhere makes the whole query unusable for pinyin matching.
		if (inputNumber.indexOf("1") > -1 || inputNumber.indexOf("0") > -1
				|| inputNumber.indexOf("*") > -1 || inputNumber.indexOf("#") > -1) {
			return null;
		}

		char[] numChar = inputNumber.toCharArray();
		numCharLetter = new ArrayList<ArrayList<Integer>>(inputNumber.length());
		// for 字符
		for (int i = 0; i < numChar.length; i++) {

			ArrayList<Integer> itemList = new ArrayList<Integer>(3);

			// For '2'..'6', j takes 1..3 and the code is j + 64 + 3 * (digit - '2'): '2' gives
			// 65..67 (A-C) and '6' gives 77..79 (M-O). '7' gives 80..83 (P-S), '8' gives 84..86
			// (T-V) and '9' gives 87..90 (W-Z); any other character leaves an empty set that
			// matches nothing.
			for (int j = 1; j < 5; j++) {
				switch (numChar[i]) {
				case '2':
				case '3':
				case '4':
				case '5':
				case '6': {
					if (j != 4)

						itemList.add(j + 64 + 3 * (numChar[i] - 50));
					break;
				}
				case '7': {
					itemList.add(j + 79);
					break;
				}
				case '8': {
					if (j != 4)
						itemList.add(j + 83);
					break;
				}
				case '9': {
					itemList.add(j + 86);
					break;
				}
				default:
					break;
				}
			}
			numCharLetter.add(itemList);
		}

		return numCharLetter;
	}
 
	/**
	 * 传入拼音字母索引 和 要搜索的match的字母例如 abc 获取是否存在 并且存在返回match 在属于拼音index范围内 的位置索引数组
	 * 
	 * @param Piny
	 *            拼音集合 eg: a\nb\nc\n
	 * @param letterList
	 *            要查找的索引位置
	 * @return 返回对应match在piny里的索引位置
	 */
	public static Object[] getPinyOnLetterIndex(String Piny,
			ArrayList<ArrayList<Integer>> letterList) {
		boolean IsOK = false;
		int IndexStatus = -1;
		// A query character matches a pinyin character only when that character's code is in its
		// set, so lowercase pinyin never matches.
		String[] list = Piny.split("\\n");
		ArrayList<Integer> indexList = new ArrayList<Integer>();

		// First pass, initials only: query character i is tested against the first letter of
		// syllable i. E.g. "ZHANG\nSAN" with "zs" gives [0, 1] and status 0, since every
		// syllable's initial is used; "z" alone gives [0] and status 1.
		if (list.length >= letterList.size()) {
			for (int i = 0; i < letterList.size(); i++) {
				if (letterList.get(i).contains((int) list[i].charAt(0))) {
					indexList.add(i);
					IsOK = true;
				} else {
					IsOK = false;
					break;
				}
			}

			if (!IsOK) {
				indexList.clear();
			} else {
				IsOK = true;
				if (indexList.size() == list.length)
					IndexStatus = 0;// 匹配成功0表示直接一样的索引
				else
					IndexStatus = 1;// 匹配成功1表示可一个一个匹配的索引
			}
		}

		// Second pass: from the first syllable on, each syllable in turn must match a run of the
		// next query characters from its own start; a syllable matching none ends the search with
		// null.
		if (!IsOK) {
			// 判断切换下一轮的参数
			boolean IsComperLetter = false;
			// 首字母从letterList索引的那个位置开始查找
			int LetterIndex = 0;

			for (int j = 0; j <= list.length; j++) {

				// Every syllable was used but query characters remain, e.g. "LI" with "lix", so
				// there is no match.
				if (j == list.length && j > 0) {
					if (LetterIndex < letterList.size()) {
						IsOK = false;
						IndexStatus = -1;
					}
					break;
				}
				String PinyChar = list[j];

				int tempLetteIndex = LetterIndex;
				int okLength = 0;
				// The inner loop advances charIndex itself; okLength counts how many characters of
				// this syllable matched before a mismatch or the end of the query.
				for (int charIndex = 0; charIndex < PinyChar.length(); charIndex++) {

					for (int i = tempLetteIndex; i < letterList.size()
							&& tempLetteIndex > -1 && charIndex < PinyChar
							.length(); i++) {
						if (letterList.get(i)
								.contains((int) PinyChar.charAt(charIndex))) {
							tempLetteIndex++;
							okLength++;
							charIndex++;
						} else {
							// 不等于一次就够了
							charIndex = PinyChar.length() + 1;
							break;
						}
					}
					// 在这里判断配对的条件是否符合
					if (okLength != PinyChar.length()) {

						// Partial syllable: status becomes 3 if nothing matched before it, or 2
						// after whole syllables. E.g. "LI\nMING" with "lim" matches LI whole and M
						// partly, giving status 2 and [0, 1], while "ZHANG\nSAN" with "zhs" gives
						// status 3 and [0, 1].
						if (okLength != 0) {
							IsComperLetter = true;

							// 跳出拼音的遍历如果被搜索的条数大于字母索引就跳出拼音搜索
							charIndex = PinyChar.length() + 1;
							if (IndexStatus == -1)
								IndexStatus = 3;
							if (IndexStatus == 1)
								IndexStatus = 2;
							if (tempLetteIndex == letterList.size()) {
								indexList.add(j);
								j = list.length + 1;
								break;
							}

							indexList.add(j);
						} else {
							j = list.length + 1;
							okLength = 0;
							IsComperLetter = false;
							IndexStatus = -1;
						}
					} else {
						// The whole syllable matched; status becomes 1 unless an earlier partial
						// match already set it.
						IsComperLetter = true;
						if (IndexStatus == -1)
							IndexStatus = 1;
						indexList.add(j);
					}
				}

				// 拼音的完全比较正确
				if (IsComperLetter) {
					IsOK = true;
					LetterIndex += okLength;

					// Query characters remain, so matching moves on to the next syllable.
					if (LetterIndex < letterList.size()) {
						IsOK = true;
						continue;
					}
					break;// 当完全匹配 然后进行跳转
				} else {
					IsOK = false;
					indexList.clear();
					break;
				}
			}
		}

		// Null when nothing matched; otherwise [status, syllable positions].
		return IsOK && indexList != null && indexList.size() > 0 ? new Object[] {
				IndexStatus, indexList } : null;
	}
}
