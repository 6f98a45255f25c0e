/*
 * Binds RootReceiveModel to a PageListModel of PlayAppModel entries, that is, one page of Play
 * apps.
 */
package com.meldemex.API.market;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.PageListModel;
import com.meldemex.API.RootReceiveModel;

public class PlayAppListReceiveModel extends RootReceiveModel<PageListModel<PlayAppModel>,Object,DefaultUserReceiveModel>{
}
