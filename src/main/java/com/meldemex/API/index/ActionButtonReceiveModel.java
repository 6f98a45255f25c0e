package com.meldemex.API.index;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

import java.util.ArrayList;

/**
 * Response envelope whose payload is an ArrayList of ActionButtonModel entries.
 */
public class ActionButtonReceiveModel extends RootReceiveModel
        <ArrayList<ActionButtonModel>, Object, DefaultUserReceiveModel> {
}
