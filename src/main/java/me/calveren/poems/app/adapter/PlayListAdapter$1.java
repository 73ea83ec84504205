package me.calveren.poems.app.adapter;

import android.view.View;

import me.calveren.poems.app.RecordHelper;

/**
 * Click handler for a row's user picture. It carries the user's id, name and picture from the row
 * that created it.
 */
class PlayListAdapter$1
  implements android.view.View.OnClickListener
{

  final PlayListAdapter adapter;
  final String userId;
  final String userName;
  final String userPic;

  public void onClick(View view)
  {
      // Pauses playback before opening the user page.
      RecordHelper.pausePlaying(null);
      adapter.openUserPage(userId, userName, userPic);
  }

  PlayListAdapter$1(PlayListAdapter playlistadapter, String s, String s1, String s2)
  {
      adapter = playlistadapter;
      userId = s;
      userName = s1;
      userPic = s2;
  }
}
