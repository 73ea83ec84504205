/*
 * Orders poems by publish_time, newest first. With one at 200 and another at 100,
 * Long.compare(100, 200) is negative, so one sorts first.
 */
package me.calveren.poems.app.activity;

import java.util.Comparator;

import me.calveren.poems.app.model.Poem;

class PublishTimeComparator implements Comparator {
	final AnthologyPoemsCallback owner;
	
	PublishTimeComparator(AnthologyPoemsCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public int compare(Object a, Object b) {
		Poem one = (Poem) a;
		Poem another = (Poem) b;
		return comparePublishTime(one, another);
	}

	public int comparePublishTime(Poem one, Poem another) {
		return Long.compare(another.publish_time, one.publish_time);
	}
}
