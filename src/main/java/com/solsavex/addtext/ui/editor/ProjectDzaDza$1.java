/*
 * Gson TypeToken subclass that captures ProjectData as a reflectable type.
 */
package com.solsavex.addtext.ui.editor;

import com.google.gson.reflect.TypeToken;

import unnamed.ProjectData;

class ProjectDzaDza$1 extends TypeToken<ProjectData> {
    public ProjectDzaDza$1() {
    }
}
