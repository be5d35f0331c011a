/*
 * Inflates the add-batch layout and keeps the TeacherModel carried in the intent's "teacher"
 * extra, cast back from its serialized form, in a field of the activity.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;

public class UpdateTeacherAddBatch extends AppCompatActivity {
    TeacherModel teacherModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_teacher_add_batch);
        teacherModel = (TeacherModel) getIntent().getSerializableExtra("teacher");
    }
}
