/*
 * Declares a Retrofit REST interface for registering and checking users, the plain data holders
 * sent as request bodies, and an MD5 hex helper. The User constructor runs the password through
 * md5 before storing it, so the body that reg posts carries the hex digest and not the typed text.
 * Every callback is typed as Object, so callers get the parsed response back untyped.
 */
package me.calveren.poems.app;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public class GitHubClient {
	private final static String baseUrl = "http://venus.service.example/api/index.php/common/user";

	public interface GitHub {
		@POST("/common/user.json")
		@Headers({ "Authorization: Basic YOUR_CREDENTIALS",
				"Content-type: application/json" })
		void reg(@Body User user, Callback<Object> cb);

		/**
		 * pass and phone are placed into the URL path segments, so they travel in the request path
		 * rather than in a body.
		 */
		@GET("/check/{pass}/mobile_number/{phone}.json")
		@Headers({ "Authorization: Basic YOUR_CREDENTIALS",
				"Content-type: application/json" })
		void login(@Path("pass") String pass, @Path("phone") String phone,
				Callback<Object> cb);

		@POST("/")
		@Headers({ "Authorization: Basic YOUR_CREDENTIALS",
				"Content-type: application/json" })
		void contributors(@Body String user, Callback<Object> cb);
	}

	static class Contributor {
		Data data;
		String avatarUrl;
		String name;

		Contributor(Data data, String avatarUrl, String name) {
			this.data = data;
			this.name = name;
			this.avatarUrl = avatarUrl;
		}
	}

	static class Data {
		String key;
		String value;

		Data(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	static class User {
		String name;
		String password;
		String mobile;
		String nickname;

		User(String name, String password, String mobile, String nickname) {
			this.name = name;
			// Stored as the 32-character lowercase hex digest of the password's default-charset
			// bytes.
			this.password = GitHubClient.md5(password);
			this.mobile = mobile;
			this.nickname = nickname;
		}
	}

	/**
	 * Hashes string.getBytes() in the platform default charset and returns lowercase hex at two
	 * characters per byte, so the 16-byte MD5 digest becomes 32 characters.
	 */
	public static String md5(String string) {
		MessageDigest messageDigest = null;
		// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// 计算后获得字节数组
		messageDigest.update(string.getBytes());
		byte[] bytes = messageDigest.digest();

		// 把数组每一字节换成16进制连成md5字符串
		StringBuilder hexValue = new StringBuilder();
		for (byte b : bytes) {
			// Masking turns a signed byte such as -1 into 255, so toHexString yields "ff" and not
			// "ffffffff".
			int val = b & 0xff;
			String hex = Integer.toHexString(val);
			// Pads a single digit, e.g. 0x0a gives "a" which becomes "0a", so every byte takes
			// exactly two characters.
			while (hex.length() < 2) {
				hex = "0" + hex;
			}
			hexValue.append(hex);
		}

		return hexValue.toString();
	}

	/**
	 * Ignores its arguments: it parses a fixed string with the yyyy/MM/dd pattern and prints the
	 * resulting Date, and a parse failure only prints a stack trace.
	 */
	public static void printDate(String... cc) {
		new Date();// 取时间
		DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		try {
			Date date = format.parse("2010/05/04");
			System.out.println(date.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
