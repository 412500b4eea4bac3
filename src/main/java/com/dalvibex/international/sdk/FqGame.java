package com.dalvibex.international.sdk;

import com.dalvibex.international.sdk.base.BaseGame;

/**
 * 实现各种游戏功能的入口类
 *
 */
public class FqGame extends BaseGame {
}
