/*
 * Holds two counts, app and game, each with a plain getter and setter.
 */
package com.meldemex.API.market;

/**
 * app和game的数量
 */

public class PlayAppCountModel {
    private int app;
    private int game;

    public int getApp(){return app;}

    public int getGame(){return game;}

    public void setApp(int app){this.app=app;}

    public void setGame(int game){this.game=game;}
}
