/*
 * Gson TypeToken subclass that keeps the full ArrayList<ProjectElement> type, including its
 * element type, despite erasure.
 */
package com.solsavex.addtext.ui.editor;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.ProjectElement;

class ProjectDzaDza$2 extends TypeToken<ArrayList<ProjectElement>> {
    public ProjectDzaDza$2() {
    }
}
