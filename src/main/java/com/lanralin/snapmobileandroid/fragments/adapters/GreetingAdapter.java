/*
 * Backs an animated expandable list of voicemail greetings. Each group row shows a greeting's name
 * and marks the default one. Its expanded child holds a player with a seek bar and a play/pause
 * button, plus actions to make the greeting active or to delete it. Binding a child points static
 * fields at that child's widgets and reloads the one static MediaPlayer with the greeting's remote
 * audio, so the most recently bound child drives playback. Pressing play starts a background
 * thread that polls the player position and posts messages to a static Handler, which updates the
 * elapsed time and the seek bar. Select and delete each confirm in a dialog, send a request
 * through VolleyUtility and then update the shared greeting list.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import app.util.MiscUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.GreetingsFragment;
import com.lanralin.snapmobileandroid.models.Greeting;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.uicomponents.AnimatedExpandableListView$AnimatedExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GreetingAdapter extends AnimatedExpandableListView$AnimatedExpandableListAdapter {

    private final Context context;
    /**
     * Backing list, held as the caller's list rather than a copy. A group position is an index
     * into it, and view tags carry that index to the dialogs.
     */
    public final ArrayList<Greeting> greetings;
    private final GreetingsFragment fragment;
    /**
     * Static so the static handler can reach it. It is reassigned to the elapsed-time label of the
     * most recently bound child.
     */
    private static TextView currentTimeView;
    /**
     * Length of the loaded greeting in milliseconds once prepared; before that it holds the parsed
     * greeting length. While it is zero, no progress messages are posted.
     */
    private static int durationMs;
    /**
     * Set as soon as play is requested, even before preparation; onPrepared starts the player when
     * it is already true.
     */
    private boolean playing;
    private boolean progressRunning;
    /**
     * True only after onPrepared for the current data source; user seeks are ignored until then.
     */
    private boolean prepared;
    /**
     * True after the user pauses, or after seeking before the first play; a later play press
     * resumes from the current position.
     */
    private boolean paused;
    /**
     * Set on completion. It ends the progress loop and makes the next play press restart from 0.
     */
    public boolean finished;
    private RelativeLayout playControlsLayout;
    public Thread progressThread;
    /**
     * One player shared by every instance and child. The constructor replaces it, and a delete
     * during playback releases it and sets it to null.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Elapsed share of the duration in whole percent, starting at 0. It advances one step per
     * handler message and is recomputed when the user seeks.
     */
    private static int playPercent;
    private static SeekBar seekBar;
    private ProgressBar loadingIndicator;
    private ImageView playImage;

    private final LayoutInflater inflater;
    /**
     * Runs for each message posted by the progress thread. msg.what is the player position in ms
     * and is shown as m:ss, and the seek bar moves one percent further. Example: with durationMs
     * 20000, playPercent going from 4 to 5 gives progress 5 * 20000 / 100 = 1000.
     */
    private static final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentTimeView.setText(formatTime(msg.what));
            playPercent++;
            int progress = (playPercent * durationMs / 100);
            seekBar.setProgress(progress);
        }
    };

    /**
     * Turns milliseconds into minutes and zero-padded seconds: 65000 gives 65 seconds, then 1
     * minute and 5 seconds, so "1:05". Minutes are not padded and not folded into hours.
     */
    private static String formatTime(int millis) {
        String output;
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;

        if (seconds < 10)
            output = "0" + Integer.toString(seconds);
        else
            output = Integer.toString(seconds);

        output = minutes + ":" + output;
        return output;
    }

    /**
     * Puts a new player into the shared static field and clears all playback flags.
     */
    public GreetingAdapter(Context context, GreetingsFragment fragment, ArrayList<Greeting> greetings) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
        this.greetings = greetings;
        this.context = context;
        mediaPlayer = new MediaPlayer();
        playing = false;
        progressRunning = false;
        prepared = false;
        paused = false;
        finished = false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children carry no data object; the child view reads the greeting of its group.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildViewContent(final int groupPosition, View convertView, ViewGroup parent) {
        final ChildHolder childHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_greeting_sub, parent, false);
            childHolder = new ChildHolder();

            childHolder.selectText = (TextView) convertView.findViewById(R.id.item_greeting_sub_select_text);
            childHolder.deleteText = (TextView) convertView.findViewById(R.id.item_greeting_sub_delete_text);

            convertView.setTag(childHolder);
            convertView.setAlpha(1f);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        Greeting greeting = greetings.get(groupPosition);
        // Provisional duration until onPrepared. A length that is not a plain integer throws
        // NumberFormatException here.
        durationMs = Integer.parseInt(greeting.getLength());

        // The tags carry the group index to the click listeners below, so a recycled view acts on
        // the group it is currently bound to.
        childHolder.selectText.setTag(groupPosition);
        childHolder.deleteText.setTag(groupPosition);
        // These static and instance widget fields now point at this child. The handler and the
        // shared player listeners update only the most recently bound view.
        currentTimeView = (TextView) convertView.findViewById(R.id.greeting_current_time);
        final TextView totalTimeView = (TextView) convertView.findViewById(R.id.greeting_total_time);
        playControlsLayout = (RelativeLayout) convertView.findViewById(R.id.item_greeting_sub_play_layout);
        seekBar = (SeekBar) convertView.findViewById(R.id.greeting_seek_bar);
        playImage = (ImageView) convertView.findViewById(R.id.greeting_play);
        loadingIndicator = (ProgressBar) convertView.findViewById(R.id.seekbarProgressBar);

        // Reset for the new greeting. The previous progress thread is interrupted so it stops
        // posting for the old audio.
        playing = false;
        progressRunning = false;
        if (null != progressThread) {
            progressThread.interrupt();
            progressThread = null;
        }
        prepared = false;
        paused = false;
        finished = false;

        playPercent = 0;

        // Controls stay hidden behind the spinner until onPrepared swaps them.
        loadingIndicator.setVisibility(View.VISIBLE);
        playControlsLayout.setVisibility(View.INVISIBLE);

        //========== Setup seek bar ==========

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The handler's setProgress calls arrive with
                // fromUser false and are ignored, so the player is not seeked on every tick.
                if (fromUser) {
                    if (!prepared) return;
                    // Seeking before the first play: start then pause moves the player into a
                    // paused state so the seek is kept. The flags then make the next play press
                    // resume from here.
                    if (!playing) {
                        mediaPlayer.start();
                        mediaPlayer.pause();
                        playing = true;
                        paused = true;
                        playImage.setImageResource(R.drawable.ic_play_circle_outline_black_48dp);
                    }
                    // Progress is in milliseconds because onPrepared sets the max to the duration.
                    mediaPlayer.seekTo(seekBar.getProgress());
                    // Re-syncs the percent counter with the new position: 5000 ms of 20000 gives
                    // 25. A zero duration is skipped to avoid dividing by zero.
                    if (durationMs != 0)
                        playPercent = progress * 100 / durationMs;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the audio during the drag; onStopTrackingTouch decides whether to resume.
                if (playing)
                    mediaPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playback resumes only if it was running before the drag. A drag before the first
                // play leaves the player paused at the dragged position; otherwise the bar snaps
                // back to 0.
                if (playing && prepared && !paused)
                    mediaPlayer.start();
                else if ((playing && prepared && paused)) {
                    // Paused by the user: keep the chosen position without resuming
                } else {
                    seekBar.setProgress(0);
                }
            }
        });

        //========== Parse out minutes and seconds of greeting ==========

        String output;
        // The length is read here as whole seconds: 125 gives 2 minutes and 5 seconds, shown as
        // "2:05" after padding.
        int totalSeconds = Integer.parseInt(greeting.getLength());
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        if (seconds < 10)
            output = MiscUtils.appendInt(seconds, "0");
        else
            output = Integer.toString(seconds);

        currentTimeView.setText("0:00");
        totalTimeView.setText(minutes + ":" + output);

        //========== Setup controls ==========

        playImage.setImageResource(R.drawable.ic_play_circle_outline_black_48dp);
        seekBar.setProgress(0);

        // The first branch starts or resumes playback when it is paused, not yet started, not yet
        // prepared or finished; the else branch pauses running audio. If the player is not
        // prepared, only the flags change, and onPrepared starts playback because playing is now
        // true.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (paused || !playing || !prepared || finished) {
                    // Inside this branch the first test can hold only together with finished, so
                    // in both cases a finished greeting is rewound to 0 before playing again.
                    if ((playing && prepared && !paused) || finished) {
                        mediaPlayer.seekTo(0);
                        seekBar.setProgress(0);
                        playPercent = 0;
                    }
                    if (prepared) {
                        playImage.setImageResource(R.drawable.ic_pause_circle_outline_black_48dp);

                        mediaPlayer.start();

                        // Update the progress bar
                        if (progressThread == null) {
                            progressThread = new Thread(new Runnable() {
                                public void run() {
                                    progressRunning = true;
                                    // The loop ends when a catch clears progressRunning or when
                                    // completion sets finished.
                                    while (progressRunning && !finished) {
                                        try {
                                            float runningTime = 0;
                                            // Position is read only while audio plays. A paused
                                            // player yields 0 and posts nothing once playPercent
                                            // is above 0.
                                            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                                                runningTime = mediaPlayer.getCurrentPosition();
                                            } else {
                                                if (null == mediaPlayer) {
                                                    // When the player has been released by delete, the
                                                    // thread interrupts itself; the sleep below then
                                                    // throws InterruptedException and the loop stops.
                                                    progressThread.interrupt();
                                                }
                                            }

                                            // Posts only when the position has reached the current
                                            // percent, which keeps the handler's one-step
                                            // increments from running ahead. Example: durationMs
                                            // 20000 and position 3000 give 15, so a message goes
                                            // out while playPercent is 15 or less.
                                            if (durationMs != 0 && ((100 * runningTime) / durationMs >= playPercent)) {
                                                Message msg = Message.obtain();
                                                msg.what = (int) runningTime;
                                                progressHandler.sendMessage(msg);
                                            }

                                            // Sleeping one hundredth of the duration polls about
                                            // once per percent, which is 200 ms for a 20-second
                                            // greeting. With a zero duration it waits 100 ms and
                                            // never posts.
                                            if (durationMs != 0)
                                                Thread.sleep(durationMs / 100);
                                            else
                                                Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            // Each catch clears progressRunning, so any of these
                                            // exceptions ends the thread after logging.
                                            progressRunning = false;
                                            if (null != progressThread) {
                                                progressThread.interrupt();
                                            }
                                            Log.d(GreetingAdapter.class.getSimpleName(), " Interrupted Exception: " + e.getMessage());
                                            e.printStackTrace();
                                        } catch (IllegalStateException ise) {
                                            progressRunning = false;
                                            if (null != progressThread) {
                                                progressThread.interrupt();
                                            }
                                            Log.d(GreetingAdapter.class.getSimpleName(), " Illegal State Exception: " + ise.getMessage());
                                            ise.printStackTrace();
                                        } catch (NullPointerException ne) {
                                            progressRunning = false;
                                            if (null != progressThread)
                                                progressThread.interrupt();
                                            Log.d(GreetingAdapter.class.getSimpleName(), " Null Pointer Exception: " + ne.getMessage());
                                            ne.printStackTrace();
                                        }
                                    }
                                }
                            });
                            progressThread.start();
                        }
                    }
                    paused = false;
                    finished = false;
                    playing = true;
                } else {
                    playImage.setImageResource(R.drawable.ic_play_circle_outline_black_48dp);
                    paused = true;
                    mediaPlayer.pause();
                }
            }
        });

        //========== Prepare the player ==========

        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        // The shared player may still hold another greeting. Reset returns it to idle so a new
        // data source can be set.
        mediaPlayer.reset();

        try {
            // A failure here is only printed, and the player is then left unprepared.
            mediaPlayer.setDataSource(greeting.getRemotePath());
            // Preparation runs in the background and reports through the listener set below.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Swaps the spinner for the controls and replaces the provisional duration with the
        // player's duration in ms, which also becomes the seek bar max. A play press made while
        // loading left playing true, so playback starts here.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingIndicator.setVisibility(View.GONE);
                playControlsLayout.setVisibility(View.VISIBLE);
                durationMs = mediaPlayer.getDuration();
                seekBar.setMax(durationMs);
                prepared = true;

                if (playing) {
                    playImage.setImageResource(R.drawable.ic_pause_circle_outline_black_48dp);
                    mediaPlayer.start();
                }
            }
        });

        // Shows the play icon and sets finished, so the progress loop exits and the next press
        // rewinds. It also drops the thread reference, fills the seek bar and shows the full
        // length.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playImage.setImageResource(R.drawable.ic_play_circle_outline_black_48dp);

                finished = true;

                if (null != progressThread) {
                    progressThread.interrupt();
                    progressThread = null;
                }

                Log.debug(GreetingAdapter.class.getSimpleName(), "Setting info for duration " + durationMs);
                seekBar.setProgress(durationMs);
                // Rounds to whole seconds with a 1-second floor: 4600 ms becomes 5000 and shows
                // "0:05", while 800 ms becomes 1000 and shows "0:01".
                int cleanedMs = (durationMs > 1000) ? (int) (Math.round((double) durationMs / 1000) * 1000) : 1000;
                currentTimeView.setText(formatTime(cleanedMs));
            }
        });

        childHolder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from the tag set at bind time rather than the captured
                // parameter, so a recycled view uses its current group.
                final int groupPosition = (Integer) v.getTag();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(R.string.set_active_greeting);
                builder.setMessage(R.string.set_active_greeting_confirmation);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final Greeting greeting = greetings.get(groupPosition);

                        HashMap<String, String> requestParams = new HashMap<>();
                        requestParams.put("object", "subscriber");
                        requestParams.put("action", "update");
                        requestParams.put("vmail_greeting", String.valueOf(greeting.getIndex()));
                        // The subscriber is identified as extension@domain, and vmail_greeting
                        // carries the greeting's index, not its list position.
                        requestParams.put("uid", User.getExtension() + "@" + User.getDomain());

                        // Both callbacks only log, and the local changes below are not rolled back
                        // on failure.
                        VolleyUtility.sendRequest(fragment.getContext(), User.user.getApiHostName(), requestParams, new VolleyUtility.OnVolleySuccess() {
                            @Override
                            public void processVolleyResponse(String response, int reqCode, Object obj) {
                                Log.debug(GreetingAdapter.class.getSimpleName(), "Greeting updated successfully");
                            }
                        }, new VolleyUtility.OnVolleyFailure() {
                            @Override
                            public void processVolleyFailure(VolleyError error, int reqCode, Object obj) {
                                Log.d(GreetingAdapter.class.getSimpleName(), "Greeting updated failed");
                            }
                        }, new VolleyUtility.OnVolleyNetworkResponse() {
                            @Override
                            public void processVolleyNetworkResponse(NetworkResponse networkResponse, int reqCode, Object obj) {
                            }
                        });

                        // The local list is updated right away without waiting for the response.
                        // Exactly one entry with the matching index is marked default, and the
                        // same index is also stored in ApiManager.voicemailGreeting.
                        for (int index = 0; index < Greeting.myGreetings.size(); index++) {
                            Greeting g = Greeting.myGreetings.get(index);
                            if (g.getIndex() == greeting.getIndex()) {
                                g.setDefaultGreeting(true);
                                ApiManager.voicemailGreeting = greeting.getIndex();
                            } else {
                                g.setDefaultGreeting(false);
                            }
                        }
                        Log.debug("GreetingsFragment", "onUpdate: ");
                        // Skipped when the fragment is no longer attached to an activity.
                        if (fragment.getActivity() != null) {
                            fragment.refreshState(TabFragment.State.DATA);
                        }
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                AlertDialog dialogBox = builder.create();
                dialogBox.show();
            }
        });
        childHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the tag for the same reason as in the select action.
                final int groupPosition = (Integer) v.getTag();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(R.string.delete_greeting);
                builder.setMessage(R.string.delete_greeting_confirmation);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final Greeting greeting = greetings.get(groupPosition);
                        fragment.showLoadingState();
                        // Releases the shared player only while audio is playing. The next bind
                        // then creates a new player because the field is null; a paused or idle
                        // player is kept.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // Stops the poller so it does not keep running for the deleted greeting.
                        if (null != progressThread) {
                            progressThread.interrupt();
                            progressThread = null;
                        }
                        fragment.showLoadingState();
                        // The audio is addressed by owner domain, owner extension, type "greeting"
                        // and the greeting's index.
                        HashMap<String, String> requestParams = new HashMap<>();
                        requestParams.put("object", "audio");
                        requestParams.put("action", "delete");
                        requestParams.put("owner_domain", User.getDomain());
                        requestParams.put("index", String.valueOf(greeting.getIndex()));
                        requestParams.put("owner", User.getExtension());
                        requestParams.put("type", "greeting");
                        VolleyUtility.sendRequest(fragment.getContext(), User.user.getApiHostName(), requestParams, new VolleyUtility.OnVolleySuccess() {
                            @Override
                            public void processVolleyResponse(String response, int reqCode, Object obj) {
                                Log.debug(GreetingAdapter.class.getSimpleName(),
                                        "Greeting deleted successfully");

                                // Success and failure both clear the shared list and fetch it
                                // again, so the list is reloaded either way.
                                Greeting.myGreetings.clear();
                                Greeting.getInstance().getGreetingVolley();
                            }
                        }, new VolleyUtility.OnVolleyFailure() {
                            @Override
                            public void processVolleyFailure(VolleyError error, int reqCode, Object obj) {
                                Log.debug(GreetingAdapter.class.getSimpleName(),
                                        "Greeting deletion failed");

                                Greeting.myGreetings.clear();
                                Greeting.getInstance().getGreetingVolley();
                            }
                        }, new VolleyUtility.OnVolleyNetworkResponse() {
                            @Override
                            public void processVolleyNetworkResponse(NetworkResponse networkResponse, int reqCode, Object obj) {
                            }
                        });
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                AlertDialog dialogBox = builder.create();
                dialogBox.show();
            }
        });
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // One group per greeting in the backing list.
        return greetings.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder groupHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_greeting, parent, false);
            groupHolder = new GroupHolder();

            groupHolder.titleText = (TextView) convertView.findViewById(R.id.greeting_title);
            groupHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.greeting_selected);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        Greeting greeting = greetings.get(groupPosition);
        groupHolder.titleText.setText(greeting.getName());
        if (greeting.isDefaultGreeting()) {
            groupHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            groupHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        groupHolder.selectedIcon.setTag(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's views in the convertView tag, so rebinding skips findViewById.
     */
    private static class GroupHolder {
        TextView titleText;
        ImageView selectedIcon;
    }

    /**
     * Caches the child's two action labels in the convertView tag, so rebinding skips findViewById
     * for them.
     */
    private static class ChildHolder {
        TextView selectText;
        TextView deleteText;
    }
}
