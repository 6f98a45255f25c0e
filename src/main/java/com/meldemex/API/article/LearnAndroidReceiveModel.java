/*
 * Response envelope whose payload is one LearnAndroidModel.
 */
package com.meldemex.API.article;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

public class LearnAndroidReceiveModel extends RootReceiveModel<LearnAndroidModel, Object, DefaultUserReceiveModel> {

}
