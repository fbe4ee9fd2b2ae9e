/*
 * Drives one RecyclerView adapter for four kinds of list: courses, audio or video tracks,
 * notifications and lessons. The kind is the nType passed at construction. onCreateViewHolder
 * picks the row layout for that kind, ViewHolder looks up only that layout's views, and
 * onBindViewHolder casts the item to the matching model and fills the row. Course rows lead either
 * to the lesson list or to a detail dialog that builds form-encoded payment parameters and opens a
 * web view. Track rows open a video or media player and keep a comma-separated favourites string
 * in AppPreference.
 */
package com.alrorel.englishdeep.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrorel.englishdeep.R;
import com.alrorel.englishdeep.activity.AudioTrackListActivity;
import com.alrorel.englishdeep.activity.LessonsListActivity;
import com.alrorel.englishdeep.activity.MediaPlayerActivity;
import com.alrorel.englishdeep.activity.VideoPlayerActivity;
import com.alrorel.englishdeep.activity.WebViewActivity;
import com.alrorel.englishdeep.constants.IKeyConstants;
import com.alrorel.englishdeep.model.Audio;
import com.alrorel.englishdeep.model.Course;
import com.alrorel.englishdeep.model.Lesson;
import com.alrorel.englishdeep.model.Notification;
import com.alrorel.englishdeep.utility.AppPreference;
import com.alrorel.englishdeep.utility.Utils;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.ViewHolder> {

    public static final String TAG = "CommonAdapter";
    private Context context;
    /**
     * Fixed for the adapter's lifetime, so view creation, holder lookup and binding always agree
     * on the row kind.
     */
    private int nType;
    private List<Object> dataList;

    /**
     * The list is kept by reference, not copied. Its elements must be of the model class that
     * matches nType, or the casts in onBindViewHolder throw ClassCastException.
     */
    public CommonAdapter(Context context, List dataList, int nType) {
        this.context = context;
        this.nType = nType;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row in one adapter uses the same layout. An nType outside
        // the four handled kinds falls through to the null return.
        switch (nType) {
            case IKeyConstants.COURSELIST: {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_item_course3, parent, false);
                return new ViewHolder(v);
            }
            case IKeyConstants.AUDIOLIST: {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_item_audio, parent, false);
                return new ViewHolder(v);
            }
            case IKeyConstants.NOTIFICATIONLIST: {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_item_notification, parent, false);
                return new ViewHolder(v);
            }
            case IKeyConstants.LESSONLIST: {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_item_lesson, parent, false);
                return new ViewHolder(v);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        switch (nType) {
            case IKeyConstants.COURSELIST: {
                final Course courseItem = (Course) dataList.get(position);
                Log.d(TAG, "onBindViewHolder: course title -  " + courseItem.getTitle());
                // A null or empty title shows "NA". The other row kinds use the same fallback.
                if (courseItem.getTitle() != null && !courseItem.getTitle().isEmpty())
                    holder.tvTitle.setText(courseItem.getTitle());
                else holder.tvTitle.setText("NA");
                Picasso.get().load("http://lessons-host.example/admin/uploads/" + courseItem.getCourseimage()).into(holder.ivCourse);
                // && binds tighter than ||, so this reads (purchased and no renew request) or
                // free. Example: purchased 1, renewrequest 1, price 0.0 still takes this branch
                // and shows Join, because a free course wins over the renew state.
                if (courseItem.getCourse_purchased() == 1 && courseItem.getRenewrequest()==0 ||courseItem.getPrice() == 0.0) {
                    holder.itemView.findViewById(R.id.tv_detail).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.tv_join).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.tv_renew).setVisibility(View.GONE);
                } else if (courseItem.getCourse_purchased() == 1 && courseItem.getRenewrequest()==1){
                    holder.itemView.findViewById(R.id.tv_detail).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.tv_join).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.tv_renew).setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.findViewById(R.id.tv_detail).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.tv_join).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.tv_renew).setVisibility(View.GONE);
                }

                // Renew opens the detail dialog in RENEW mode, which charges the renewal fee
                // instead of the price.
                holder.itemView.findViewById(R.id.tv_renew).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCourseDetailDailog(context, courseItem, IKeyConstants.RENEW);
                    }
                });

                holder.tvJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This repeats the visibility test above, so a tap on Join matches the
                        // button state shown for this item.
                        if (courseItem.getCourse_purchased() == 1 && courseItem.getRenewrequest()==0 ||courseItem.getPrice() == 0.0) {
                            Intent intent = new Intent(context, LessonsListActivity.class);
                            intent.putExtra("title", courseItem.getTitle());
                            // The course id is sent as a String extra, built by concatenating it
                            // with "".
                            intent.putExtra("courseid_pk", courseItem.getCourseid_pk() + "");
                            context.startActivity(intent);
                        } else {
                            showCourseDetailDailog(context, courseItem, IKeyConstants.REGISTER);

                        }
                    }
                });
                holder.itemView.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCourseDetailDailog(context, courseItem, IKeyConstants.REGISTER);
                    }
                });

                break;
            }
            case IKeyConstants.AUDIOLIST: {
                final Audio audioItem = (Audio) dataList.get(position);
                Log.d(TAG, "onBindViewHolder: course title -  " + audioItem.getTitle());
                if (audioItem.getTitle() != null && !audioItem.getTitle().isEmpty())
                    holder.tvTitle.setText(audioItem.getTitle());
                else holder.tvTitle.setText("NA");
                // The icon depends on an "mp3" suffix, while the click below checks for "mp4". A
                // name ending in anything else gets the video icon but opens MediaPlayerActivity.
                if(audioItem.getAudio_file().trim().endsWith("mp3")){
                    Picasso.get().load(R.mipmap.audio_ic).into(holder.ivAudio);
                }else{
                    Picasso.get().load(R.mipmap.video_ic).into(holder.ivAudio);
                }
                holder.itemView.findViewById(R.id.main_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only names ending in "mp4" go to VideoPlayerActivity, which receives
                        // just the file name. Every other file opens MediaPlayerActivity with the
                        // title, id and PDF name as well.
                        if(audioItem.getAudio_file().trim().endsWith("mp4")){
                            Intent intent = new Intent(context, VideoPlayerActivity.class);
                            intent.putExtra("audio_file", audioItem.getAudio_file());
                            context.startActivity(intent);
                        }else {
                            Intent intent = new Intent(context, MediaPlayerActivity.class);
                            intent.putExtra("title", audioItem.getTitle());
                            intent.putExtra("audioid_pk", audioItem.getAudioid_pk() + "");
                            intent.putExtra("pdf_file", audioItem.getPdf_file());
                            intent.putExtra("audio_file", audioItem.getAudio_file());
                            context.startActivity(intent);
                        }
                    }
                });

                // The old listener is detached first, because setChecked fires any attached
                // listener. Without this, a recycled holder would write the previous item's
                // favourite state while being reset for the new one.
                holder.cbFav.setOnCheckedChangeListener(null);
                holder.cbFav.setChecked(false);
                String favStr = AppPreference.getInstance(context).getFavorite();
                if (favStr !=null) {
                    Log.d(TAG, "onBindViewHolder: id - "+favStr+" audio - ,"+audioItem.getAudioid_pk()+",");

                    // Matches whole ids, not substrings. With a favourites string of "3,7,12",
                    // split gives ["3","7","12"], so id 7 is checked and id 1 is not.
                    if (Arrays.asList(AppPreference.getInstance(context).getFavorite().split(",")).contains(audioItem.getAudioid_pk() + "")) {
                        Log.d(TAG, "onBindViewHolder: cbFav 1 - true");
                        holder.cbFav.setChecked(true);
                        Log.d(TAG, "onBindViewHolder: cbFav 2 - true");
                    }
                }
                holder.cbFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        holder.cbFav.setChecked(isChecked);
                        // Checking hands the id to setFavorite. Unchecking rebuilds the list
                        // without the id: from "3,7,12" and id 7, the list becomes ["3","12"], is
                        // joined by Utils.joinString and is stored through setInitFavorite.
                        if(isChecked){
                            AppPreference.getInstance(context).setFavorite(audioItem.getAudioid_pk()+"");
                        }else{
                            String[] favoriteList = AppPreference.getInstance(context).getFavorite().split(",");
                            List<String> list = new ArrayList<>(Arrays.asList(favoriteList));
                            list.remove(audioItem.getAudioid_pk()+"");
                            AppPreference.getInstance(context).setInitFavorite(Utils.joinString(list.toArray(new String[list.size()])));
                        }
                    }
                });
                break;
            }

            case IKeyConstants.NOTIFICATIONLIST: {
                Notification notification = (Notification) dataList.get(position);
                Log.d(TAG, "onBindViewHolder: Notification" + notification.toString());
                // Html.fromHtml followed by toString strips the markup, so the description shows
                // plain text.
                if (notification.getDescription() != null && !notification.getDescription().isEmpty())
                    holder.tvDescription.setText(Html.fromHtml(notification.getDescription()).toString());
                else holder.tvDescription.setText("NA");

                // The title is passed as the Spanned itself, so any HTML styling in it is kept.
                if (notification.getTitle() != null && !notification.getTitle().isEmpty())
                    holder.tvTitle.setText(Html.fromHtml(notification.getTitle()));
                else holder.tvTitle.setText("NA");

                if (notification.getCreationtime() != null && !notification.getCreationtime().isEmpty())
                    holder.tvDate.setText(notification.getCreationtime());
                else holder.tvDate.setText("NA");

                break;
            }

            case IKeyConstants.LESSONLIST: {
                final Lesson lessonItem = (Lesson) dataList.get(position);
                Log.d(TAG, "onBindViewHolder: lesson title -  " + lessonItem.getTitle());

                Picasso.get().load("http://lessons-host.example/admin/uploads/" + lessonItem.getImage()).into(holder.ivCourse);
                if (lessonItem.getTitle() != null && !lessonItem.getTitle().isEmpty())
                    holder.tvTitle.setText(lessonItem.getTitle());
                else holder.tvTitle.setText("NA");
                // Revision and Learn open the same track list with the same extras. Only
                // is_lesson_list differs: true for revision, false for learn. The lesson's own id
                // is sent under the key "lessonid_fk".
                holder.itemView.findViewById(R.id.tv_revision).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AudioTrackListActivity.class);
                        intent.putExtra("title", lessonItem.getTitle());
                        intent.putExtra("lessonid_fk", lessonItem.getLessonid_pk() + "");
                        intent.putExtra("courseid_pk", lessonItem.getCourseid_fk() + "");
                        intent.putExtra("is_lesson_list", true);
                        context.startActivity(intent);
                    }
                });
                holder.itemView.findViewById(R.id.tv_learn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AudioTrackListActivity.class);
                        intent.putExtra("title", lessonItem.getTitle());
                        intent.putExtra("lessonid_fk", lessonItem.getLessonid_pk() + "");
                        intent.putExtra("courseid_pk", lessonItem.getCourseid_fk() + "");
                        intent.putExtra("is_lesson_list", false);
                        context.startActivity(intent);
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list on each call, so the caller must notify the adapter
        // after changing that list.
        return dataList.size();
    }

    /**
     * An inner class so it can read nType. Only the views for that kind are looked up, and the
     * rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivCourse, ivAudio;
        TextView tvJoin;
        TextView tvDescription, tvDate;
        CheckBox cbFav;

        public ViewHolder(View itemView) {
            super(itemView);
            switch (nType) {
                case IKeyConstants.COURSELIST:
                    tvTitle = itemView.findViewById(R.id.tv_title);
                    ivCourse = itemView.findViewById(R.id.iv_course);
                    tvJoin = itemView.findViewById(R.id.tv_join);
                    break;
                case IKeyConstants.AUDIOLIST:
                    tvTitle = itemView.findViewById(R.id.tv_title);
                    cbFav = itemView.findViewById(R.id.cb_fav);
                    ivAudio = itemView.findViewById(R.id.iv_audio);
                    break;
                case IKeyConstants.NOTIFICATIONLIST:
                    tvTitle = itemView.findViewById(R.id.tv_title);
                    tvDescription = itemView.findViewById(R.id.tv_description);
                    tvDate = itemView.findViewById(R.id.tv_date);
                    break;
                case IKeyConstants.LESSONLIST:
                    tvTitle = itemView.findViewById(R.id.tv_title);
                    ivCourse = itemView.findViewById(R.id.iv_course);
                    break;
            }
        }
    }

    /**
     * Shows course details in a dialog and sets up the pay button. The context must be an
     * Activity, because its layout inflater is reached through a cast. type chooses between
     * registering and renewing.
     */
    private void showCourseDetailDailog(final Context context, final Course courseItem, int type) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_course_detail, null);
        alertDialog.setView(view);

        ((TextView) view.findViewById(R.id.tv_description)).setText(courseItem.getDescription());
        ((TextView) view.findViewById(R.id.tv_title)).setText(courseItem.getTitle());
        ((TextView) view.findViewById(R.id.tv_validity)).setText(courseItem.getValidity()+" days");
        ((TextView) view.findViewById(R.id.tv_duration)).setText(courseItem.getDuration() + "hrs");
        ((TextView) view.findViewById(R.id.tv_price)).setText("Rs. " + String.format("%.2f", courseItem.getPrice()));
        ((TextView) view.findViewById(R.id.tv_renew_charge)).setText("Rs. " + String.format("%.2f", courseItem.getRenew_charges()));

        final String amount;
        // For RENEW the amount is the renewal charge, the duration and price rows are hidden and
        // the button is relabelled. Otherwise the amount is the course price.
        if (type == IKeyConstants.RENEW) {
            amount = courseItem.getRenew_charges().toString();
            view.findViewById(R.id.tr_duration).setVisibility(View.GONE);
            view.findViewById(R.id.tr_price).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.btn_pay)).setText("RENEW");
        } else {
            amount = courseItem.getPrice().toString();
        }

        // The dialog is created and shown before the button listener is attached, so the final
        // reference can be captured and dismissed on tap.
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        view.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "Payment");
                intent.putExtra("url", "http://lessons-host.example/pg");
                // If building the parameters throws, the trace is printed and the web view still
                // opens, but without post_data.
                try {
                    intent.putExtra("post_data", getPostParams(courseItem.getCourseid_pk().toString(), amount,courseItem.getValidity().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.startActivity(intent);
            }
        });


    }


    /**
     * Builds a form-encoded string of seven fields: the user's name, mobile, email and id from
     * AppPreference, plus the course id, validity and amount passed in. Each value is URL-encoded
     * as UTF-8, so a space becomes "+" and "@" becomes "%40". The same string is logged before it
     * is returned.
     */
    private String getPostParams(String courseId, String amount, String validity) throws Exception {
        Log.d(TAG, "getPostParams: billing_name=" + URLEncoder.encode(AppPreference.getInstance(context).getName(), "UTF-8") + "" +
                "&billing_tel=" + URLEncoder.encode(AppPreference.getInstance(context).getMobile(), "UTF-8") + "&billing_email=" + URLEncoder.encode(AppPreference.getInstance(context).getEmail(), "UTF-8") +
                "&merchant_param1=" + URLEncoder.encode(courseId, "UTF-8") + "&merchant_param2=" + URLEncoder.encode(AppPreference.getInstance(context).getUserId(), "UTF-8") +
                "&merchant_param3=" + URLEncoder.encode(validity, "UTF-8") + "&amount=" + URLEncoder.encode(amount, "UTF-8"));

        return "billing_name=" + URLEncoder.encode(AppPreference.getInstance(context).getName(), "UTF-8") + "" +
                "&billing_tel=" + URLEncoder.encode(AppPreference.getInstance(context).getMobile(), "UTF-8") + "&billing_email=" + URLEncoder.encode(AppPreference.getInstance(context).getEmail(), "UTF-8") +
                "&merchant_param1=" + URLEncoder.encode(courseId, "UTF-8") + "&merchant_param2=" + URLEncoder.encode(AppPreference.getInstance(context).getUserId(), "UTF-8") +
                "&merchant_param3=" + URLEncoder.encode(validity, "UTF-8") + "&amount=" + URLEncoder.encode(amount, "UTF-8");
    }
}
