/*
 * Exposes the app-wide user bean to UI observers as LiveData.
 */
package net.renlerix.ddb.bean;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import net.renlerix.ddb.MyApp;

public class UserViewModel extends ViewModel {
    private MutableLiveData<UserBean> userBeanMutableLiveData;

    public MutableLiveData<UserBean> getUserBean() {
        // Created lazily on the first call and seeded via postValue, so the value arrives
        // asynchronously; later calls return the same instance without reloading.
        if (userBeanMutableLiveData == null) {
            userBeanMutableLiveData = new MutableLiveData<>();
            userBeanMutableLiveData.postValue(MyApp.getInstance().getUserBean());
        }
        return userBeanMutableLiveData;
    }
}
