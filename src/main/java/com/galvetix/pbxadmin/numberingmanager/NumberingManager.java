/*
 * Keeps an in-memory list of PTU entries, each tying one tenant and user to an array of pnumbers,
 * filled from every tenant's user manager by init and rebuilt one tenant at a time by refresh.
 * update checks a user's new numbers against the list and, depending on the option, either returns
 * the first clashing number or takes it from its holder, then replaces the user's entry. Its
 * finally block passes taken numbers to PbxAdminBase.deletePnumbers and refreshes rbm. Every read
 * and write locks alPtu, and each lookup is a linear scan.
 */
package com.galvetix.pbxadmin.numberingmanager;

import com.galvetix.lite.AryLst;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 全tenantのUser=>Pnumberと、Pnumber=>tenant&Userのマッピングを保持します。
 * <br>
 * この class の動作中
 *  tenants の開始・停止及び、ユーザーの追加・削除は行わないでください。
 *
 */
public class NumberingManager {
    /**
     * The pnumber array is shared, not copied, and update blanks elements in place, which removes
     * a number from that holder for every later lookup.
     */
    public static class PTU {
        public final String[] pnumber;
        public final String tenant;
        public final String user;

        public PTU(String[] pnumber, String tenant, String user) {
            this.pnumber = pnumber;
            this.tenant = tenant;
            this.user = user;
        }
    }

    /**
     * Initial capacity 500; also the lock for every access to the list.
     */
    private AryLst alPtu = new AryLst(500);

    /**
     * NumberingManagerを生成します
     *
     * @param prop プロパティ
     */
    public static NumberingManager newInstance(Properties prop) {
        NumberingManager nm = new NumberingManager();
        // The list is loaded before the instance is handed out.
        nm.init(prop);
        return nm;
    }

    /**
     * 指定されたpnumber/virtualが他のユーザーに使われていないか確認し、使われていなければ
     * 新しく登録します。
     * 既に使われている場合は、その番号を返します。
     *
     * @param udm tenant
     * @param user ユーザー名
     * @param pnumbers 番号
     * @return null または pnumbers中の一つの既に利用されている番号
     */
    public String update(PbxUserManager udm, String user, String pnumbers) {
        return update(udm, user, pnumbers, Setting.PNUMBER_REPLACE);
    }

    /**
     * 指定されたpnumber/virtualが他のユーザーに使われていないか確認し、使われていなければ
     * 新しく登録します。
     * 既に使われている場合は、その番号を返します。
     *
     * @param udm tenant
     * @param user ユーザー名
     * @param pnumbers 番号
     * @param option オプション。PNUMBER_XXXの引数を指定します
     * @return null または pnumbers中の一つの既に利用されている番号
     */
    public String update(PbxUserManager udm, String user, String pnumbers,
                         short option) {
        String ret = null;
        // Holders whose numbers were taken in this call; created only when needed, each holder
        // kept once, and handled in the finally block.
        List alDeletePnumbers = null;

        // The parsed array is also stored as the user's new entry, empty elements included; the
        // loop only skips them.
        String[] s = UserInfo.persePnumbers(pnumbers);

        try {

            for (int i = 0; i < s.length; ++i) {
                String p = s[i];
                PTU existBt = null;
                // The lock covers only the lookup; the user-manager calls below run without it.
                synchronized (alPtu) {
                    if (p == null || p.length() == 0)
                        continue;
                    // First entry holding p; the same user in the same tenant (case-insensitive)
                    // is not a clash, so resubmitting one's own numbers passes.
                    PTU bt = getByPnumber(p);
                    if (bt != null) {
                        // 重複している場合の処理

                        if (bt.tenant.equalsIgnoreCase(udm.tenant) == false) {
                            // 別のtenantと重複
                            existBt = bt;
                        } else if (bt.user.equals(user) == false) {
                            // 同じtenantの他のユーザーと重複
                            existBt = bt;
                        }
                        // 同じ tenant & 同じ user は重複として扱わない
                    }
                }
                if (existBt != null) {
                    // 既にpnumberが利用されている
                    PbxUserManager existUdm =
                            PbxAdminBase.getUserManager(existBt.tenant);
                    // A holder whose tenant or user no longer exists is dropped, and p is treated
                    // as free without being added to the deletions.
                    if (existUdm == null) {
                        // 存在しないはずのtenantを追加してしまったようだ
                        synchronized (alPtu) {
                            alPtu.remove(existBt);
                        }
                    } else {
                        UserInfo ui = existUdm.getUserInfo(existBt.user);
                        if (ui == null) {
                            // 存在しないはずのuserを追加してしまったようだ
                            synchronized (alPtu) {
                                alPtu.remove(existBt);
                            }
                        } else if
                                // 2: どのtenantからでも番号を移す, 1: 同じtenant内でのみ移す
                                (option == 2 ||
                                 (option == 1 &&
                                  existBt.tenant.equalsIgnoreCase(udm.tenant))) {
                            // すでに登録されていた場合は、削除を許可する。
                            // その他のuserに書き込ませて、前のuserが自動で削除される。
                            int chk = Util.getArrayIndexOf(existBt.pnumber, p);
                            // chk is p's slot in the holder's array; it is -1 only if that slot
                            // was blanked after the lookup, and then nothing is taken.
                            if (chk >= 0) {
                                synchronized (alPtu) {
                                    // Removing an earlier copy of this holder before adding it
                                    // again keeps each holder in the list once.
                                    if (alDeletePnumbers != null) {
                                        for (int k = 0; k < alDeletePnumbers.size();
                                                                  ++k) {
                                            PTU bt = (PTU) alDeletePnumbers.get(k);
                                            if (bt.tenant.equals(existBt.tenant) &&
                                            	bt.user.equals(existBt.user)) {
                                                alDeletePnumbers.remove(k);
                                                break;
                                            }
                                        }
                                    } else {
                                        alDeletePnumbers = new ArrayList();
                                    }
                                    existBt.pnumber[chk] = "";
                                    alDeletePnumbers.add(existBt);
                                } // synchronized
                            }
                        } else {
                            // The first number that may not move ends the call with that number
                            // and the user's entry unchanged; the finally block still deletes
                            // numbers already taken from earlier holders in this call and
                            // refreshes rbm. Example with option 1: s {"100","200"}, 100 held by
                            // another user of the same tenant, 200 by another tenant, gives "200"
                            // with 100 already blanked on its holder.
                            ret = p;
                            return ret;
                        }
                    }
                }
            } // for

            synchronized (alPtu) {
                // Dropping the user's old entries first leaves one entry per tenant and user after
                // update.
                removeByTenantAndUser(udm.tenant, user);
                PTU _ptu = new PTU(s, udm.tenant, user);
                alPtu.add(_ptu);
            }
        } // try
        finally {
            // Runs on every exit, including the early return and exceptions.
            if (alDeletePnumbers != null) {
                PbxAdminBase.deletePnumbers(alDeletePnumbers);
            }

            // With no rbm the deletions still happen but nothing is refreshed.
            if (PbxAdminBase.rbm != null) {
                if (alDeletePnumbers != null) {
                    for (int i = 0; i < alDeletePnumbers.size();
                                              ++i) {
                        PTU bt = (PTU) alDeletePnumbers.get(i);
                        // The calling user is skipped here because it is refreshed below with the
                        // new numbers.
                        if (bt.tenant.equals(udm.tenant) == false ||
                            user.equals(bt.user) == false) {
                            PbxAdminBase.rbm.refresh(bt.tenant, bt.user);
                        }
                    }
                }
                PbxAdminBase.rbm.refresh(udm.tenant, user, s);
            }
        }

        return ret;
    }

    /**
     * Adds without clearing, so it expects an empty list, as newInstance provides.
     */
    public void init(Properties prop) {
        PbxUserManager[] udm = PbxAdminBase.getUserManagers();
        Map map = new HashMap(200);
        String[] s;
        String key;

        synchronized (alPtu) {
            for (int i = 0; i < udm.length; ++i) {
                // The map is reused; clearing it keeps one tenant's users out of the next tenant's
                // entries.
                map.clear();

                // Fills user name to pnumber string; each pair becomes one PTU.
                udm[i].makeUserAndPnumberHash((HashMap) map);

                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry me = (Map.Entry) it.next();
                    s = UserInfo.persePnumbers((String) me.getValue());
                    key = (String) me.getKey();
                    // PNUMBERチェックは省いた
                    alPtu.add(new PTU(s, udm[i].tenant, key));
                }
            }
        }
    }

    /**
     * Returns the first entry in list order whose array contains p, or null.
     */
    public PTU getByPnumber(String p) {
        synchronized (alPtu) {
            PTU _ptu;
            for (int i = 0; i < alPtu.size(); ++i) {
                _ptu = (PTU) alPtu.get(i);
                if (Util.getArrayIndexOf(_ptu.pnumber, p) >= 0) {
                    return _ptu;
                }
            }
            return null;
        }
    }

    /**
     * Walks backward so removing by index skips nothing; the tenant match here is case-sensitive.
     */
    private void removeByTenantAndUser(String tenant, String user) {
        synchronized (alPtu) {
            for (int i = alPtu.size() - 1; i >= 0; --i) {
                PTU _ptu = (PTU) alPtu.get(i);
                if (_ptu.tenant.equals(tenant) && _ptu.user.equals(user)) {
                    alPtu.remove(i);
                }
            }
        }
    }

    public PTU getByTenantAndUser(String tenant, String user) {
        synchronized (alPtu) {
            // The backward scan returns the newest matching entry if duplicates exist.
            for (int i = alPtu.size() - 1; i >= 0; --i) {
                PTU _ptu = (PTU) alPtu.get(i);
                if (_ptu.tenant.equals(tenant) && _ptu.user.equals(user)) {
                    return _ptu;
                }
            }
            return null;
        }
    }

    private void removeByTenant(String tenant) {
        synchronized (alPtu) {
            for (int i = alPtu.size() - 1; i >= 0; --i) {
                PTU _ptu = (PTU) alPtu.get(i);
                if (_ptu.tenant.equals(tenant)) {
                    alPtu.remove(i);
                }
            }
        }
    }

    /**
     * A tenant with no user manager loses all its entries; otherwise its entries are rebuilt from
     * the manager.
     */
    public void refresh(String tenant) {
        // 現在のMapをチェックする
        PbxUserManager udm = PbxAdminBase.getUserManager(tenant);
        if (udm == null) {
            // 削除されたようだ
            removeByTenant(tenant);
            return;
        }
        String[] s;
        String key;

        Map map = new HashMap();

        // Holding the lock over removal and reload means no lookup sees the tenant half-loaded;
        // the nested lock taken in removeByTenant is reentrant.
        synchronized (alPtu) {

            removeByTenant(tenant);

            udm.makeUserAndPnumberHash((HashMap) map);

            // udmからNumberingManagerの情報を作成する
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry) it.next();
                s = UserInfo.persePnumbers((String) me.getValue());
                key = (String) me.getKey();
                alPtu.add(new PTU(s, tenant, key));
            }
        }
    }

    public boolean isVirtualNumberMode() {
        return true;
    }
}
