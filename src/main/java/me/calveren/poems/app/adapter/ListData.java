/*
 * Holds one list entry as four strings (date, subject, author and content id), with plain getters
 * and setters that store and return them unchanged, without validation or conversion.
 */
package me.calveren.poems.app.adapter;

class ListData {
	String date;
	String subject;
	String author;
	String contentId;

	/** 日期 */
	public String getDate() {
		return date;
	}

	/** 日期 */
	public void setDate(String date) {
		this.date = date;
	}

	/** 主题 */
	public String getSubject() {
		return subject;
	}

	/** 主题 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** 作者 */
	public String getAuthor() {
		return author;
	}

	/** 作者 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/** ID */
	public String getContentId() {
		return contentId;
	}

	/** ID */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

}
