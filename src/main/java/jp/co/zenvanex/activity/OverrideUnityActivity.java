package jp.co.zenvanex.activity;

import com.unity3d.player.UnityPlayerActivity;

/**
 * ゲームのメインActivity。URLスキームと通知のタップはここへ中継される。
 */
public class OverrideUnityActivity extends UnityPlayerActivity
{
}
