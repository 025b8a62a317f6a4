/*
 * Validates identity numbers against a stated birthday and sex, and computes the trailing check
 * character from weighted digits. isValidIdCard first widens 15-digit numbers to 18 with
 * convertTo18Digits. It then checks, in order, the digit pattern, the sex digit, a real birth date
 * before today, the caller's birthday and finally the check code from computeCheckCode. Any
 * exception during validation becomes false.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdCardValidator {

	/**
	 * 加权因子
	 */
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9,
			10, 5, 8, 4, 2, 1};

	/**
	 * 效验码
	 */
	private static final int[] VALIDATION_CODE = { 1, 0, 88, 9, 8, 7, 6, 5, 4,
			3, 2 };

	/**
	 * 18位身份证号码，指定的位置(0~16)。
	 */
	private static final int MARK_ID_CARD = 17;

	/**
	 * 获取当前日期
	 *
	 * @return 当前日期，失败时为 null
	 */
	public static Date today() {
		// Formats now as yyyy-MM-dd and parses it back into a java.sql.Date, so the time of day is
		// dropped and the birth-date comparison is by calendar day.
		try {

			String strDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(new java.util.Date());
			return java.sql.Date.valueOf(strDate);
		} catch (Exception e) {

			return null;
		} finally {

		}
	}

	/**
	 * 生成身份证号码的效验码规则 1.将身份证号码前17位数分别乘以不同的系数。从第一位到第十七位的系数分别为： 7－9－10－5－8－4－2－1－6－3－7－9－10－5－8－4－2－1
	 * 2.将这17位数字和系数相乘的结果相加。 3.用加出来和除以11，看余数是多少 4.余数只可能有0－1－2－3－4－5－6－7－8－9－10这11个数字。其分别对应的最后一位身份证的号码为：1－0－X－9－
	 * 8－7－6－5－4－3－2。 5.通过上面得知如果余数是3，就会在身份证的第18位数字上出现的是9。如果对应的是2，故身份证的最后一位号码为x。
	 *
	 * @param id
	 *            身份证号
	 * @return 效验码
	 */
	public String computeCheckCode(String id) {
		// Returned as null when any digit fails to parse, since the catch below swallows the
		// error.
		String checkCode = null;

		// Stays 0 when id is neither 17 nor 18 characters long, which yields check code "1"
		// without reading any digits.
		int remainder = 0;
		int[] ids = new int[MARK_ID_CARD + 1];
		try {
			// An 18-character id loses its existing check character, so the same 17 digits are
			// weighed either way.
			if (id.length() == MARK_ID_CARD + 1)
				id = id.substring(0, MARK_ID_CARD);

			if (id.length() == MARK_ID_CARD) {
				// 把身份证前17位数字带入一维数组A
				for (int i = 0; i < id.length(); i++) {
					ids[i] = Integer.parseInt(id.substring(i, i + 1));
				}
				int weightedSum = 0;
				for (int i = 0; i < id.length(); i++) {
					weightedSum += (ids[i] * WEIGHT[i]);
				}
				// Example: 17 digits all 1 give 7+9+10+5+8+4+2+1+6+3+7+9+10+5+8+4+2 = 100, and 100
				// % 11 = 1, so the check code is "0".
				remainder = weightedSum % 11;
			}

			// 根据余数返回相应的校验码
			checkCode = (remainder == 2 ? "X" : String
					.valueOf(VALIDATION_CODE[remainder]));

		} catch (Exception e) {

		} finally {

		}
		return checkCode;
	}

	/**
	 * 15位转18位身份证号码
	 *
	 * @param idCard
	 *            15位身份证号码
	 * @return 18位身份证号码
	 */
	public String convertTo18Digits(String idCard) {
		String idCard17 = null;
		// Treats positions 6-7 as a two-digit year and inserts "19" before them, then appends the
		// remaining 9 digits, giving the 17 digits that computeCheckCode needs.
		idCard17 = idCard.substring(0, 6) + "19";
		idCard17 += idCard.substring(6, 15);
		return idCard17 + computeCheckCode(idCard17);
	}

	public boolean isValidIdCard(String idCard, String birthday, String sex) {

		boolean flag = false;

		// A widened number gets its check code computed here, so its final check-code comparison
		// matches whenever the result is 18 characters long.
		if (idCard.length() == 15) {
			idCard = convertTo18Digits(idCard);
		}
		if (idCard.length() != 18) {
			return false;
		}

		Pattern pattern;
		Matcher match;
		String year;
		String month;
		String day;
		String genderDigit;
		long birthNumber;
		Date nowday;
		Date birthDate;
		long parsedBirthNumber;
		String idBirthday;
		try {

			// 判断数据的合法性
			pattern = Pattern.compile("\\d{17}");
			// find accepts any run of 17 digits, so in an 18-character string either the first 17
			// or the last 17 characters qualify; later parse failures fall into the catch.
			match = pattern.matcher(idCard);
			flag = match.find();
			if (flag == false)
				return false;
			

			// 截取年份信息
			year = idCard.substring(6, 10);

			// 截取月份信息
			month = idCard.substring(10, 12);

			// 截取日期信息
			day = idCard.substring(12, 14);

			// 判断性别
			genderDigit = idCard.substring(16, 17);
			// Index 16 encodes sex: an odd digit rejects "女" and an even digit rejects "男". Any
			// other sex string skips this check, and a null sex ends in the catch as false.
			if ((Integer.parseInt(genderDigit) % 2 == 1) && (sex.equals("女")))
				return false;
			else if ((Integer.parseInt(genderDigit) % 2 == 0) && sex.equals("男"))
				return false;

			// The birth date as the number yyyyMMdd, for example 19900231, kept to compare with
			// the date that valueOf actually produces.
			birthNumber = Long.parseLong(idCard.substring(6, 14));

			nowday = today();

			// valueOf throws on months outside 1-12 or days outside 1-31, but rolls impossible
			// days such as 1990-02-31 over into March.
			birthDate = java.sql.Date.valueOf(year + "-" + month + "-" + day);
			// 1.判断当前日期是否大于截取的身份证的出生日期
			if (nowday.compareTo(birthDate) <= 0)
				return false;

			// 2.判断解析后的出生日期是否大于身份证中的出生日期
			parsedBirthNumber = Long.parseLong(birthDate.toString().substring(0, 4) + birthDate.toString()
					.substring(5, 7) + birthDate.toString().substring(8));

			// A rolled-over date reads larger than the digits: 1990-02-31 becomes 1990-03-03, and
			// 19900303 > 19900231, so the number is rejected.
			if (parsedBirthNumber > birthNumber)
				return false;

			// 3.判断传入的出生日期与身份证中的是否一致
			if (birthday.indexOf("-") > 0) {
				// If the caller's birthday has a dash after its first character, it is compared in
				// yyyy-MM-dd form, otherwise as yyyyMMdd; both comparisons are exact.
				idBirthday = year + "-" + month + "-" + day;
			}
			else {
				idBirthday = idCard.substring(6, 14);
			}
			if (!idBirthday.equals(birthday))
				return false;

			// 获取位校验码
			String checkCode = idCard.substring(17);
			// 比较判断
			flag = checkCode != null && checkCode.equals(computeCheckCode(idCard.substring(0, 17)));

		} catch (Exception e) {
			// Covers parse failures, rejected dates, a null today() and null arguments alike.
			return false;
		} finally {

		}

		return flag;

	}

}
