// Stand-in for the doorbell vendor's module (com.szjcyh.demo, no registry serves it): ControlCenter, which holds
// the user that the doorbell screens work for.
package com.szjcyh.demo.control;

import cn.garlefen.nimlib.entity.UserRequest;

public class ControlCenter {
    private static final UserManager userManager = new UserManager();

    public static UserManager getUserManager() {
        return userManager;
    }

    public static class UserManager {
        private volatile UserRequest user;

        public void setUser(UserRequest user) {
            this.user = user;
        }

        public UserRequest getUser() {
            return user;
        }
    }
}
