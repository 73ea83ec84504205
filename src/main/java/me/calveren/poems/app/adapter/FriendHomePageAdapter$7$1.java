package me.calveren.poems.app.adapter;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.entity.HomePageRecord;

/**
 * Deletes the local database row off the main thread. It works from the record object, not a list
 * index.
 */
class FriendHomePageAdapter$7$1 extends Thread { 
	@Override
	public void run()
	{
		super.run();

		MyApplication.dbManager.deleteRecord(record.poemId, record.recordId);




	}
	
	
	private final FriendHomePageAdapter$7 owner;
	// taken before the record is removed from the adapter's list
	private final HomePageRecord record;

	FriendHomePageAdapter$7$1(FriendHomePageAdapter$7 friendHomePageAdapter$7, HomePageRecord record) {
		
		  super();
		  owner = friendHomePageAdapter$7;
		  this.record = record;
	}
}
