/**
 * Holds static resource tables: three archive entries, each a path and a flag at the same index,
 * and 73 resource names addressed by position. The static block builds a per-resource int table as
 * a local, so it is dropped once the block ends and only the public arrays remain.
 */
public final class ResourceNames {

  static {
    // Per-resource values, indexed like resourceNames; not stored
    int[] sizes = {
      452,                            //   0
      298,                            //   1
      324,                            //   2
      6007,                           //   3
      2932,                           //   4
      175,                            //   5
      1804,                           //   6
      168,                            //   7
      17277,                          //   8
      10464,                          //   9
      2619,                           //  10
      1028,                           //  11
      2868,                           //  12
      4020,                           //  13
      3015,                           //  14
      3760,                           //  15
      5899,                           //  16
      257,                            //  17
      184,                            //  18
      169,                            //  19
      198,                            //  20
      194,                            //  21
      185,                            //  22
      299,                            //  23
      1628,                           //  24
      225,                            //  25
      -1,                             //  26
      189,                            //  27
      4602,                           //  28
      16528,                          //  29
      2408,                           //  30
      744,                            //  31
      328,                            //  32
      229,                            //  33
      3811,                           //  34
      250,                            //  35
      7297,                           //  36
      1904,                           //  37
      163,                            //  38
      3512,                           //  39
      1167,                           //  40
      19726,                          //  41
      9749,                           //  42
      383,                            //  43
      669,                            //  44
      727,                            //  45
      1113,                           //  46
      191,                            //  47
      167,                            //  48
      202,                            //  49
      125,                            //  50
      367,                            //  51
      219,                            //  52
      532,                            //  53
      13531,                          //  54
      108,                            //  55
      108,                            //  56
      102,                            //  57
      12345,                          //  58
      214,                            //  59
      114,                            //  60
      315,                            //  61
      115,                            //  62
      288,                            //  63
      256,                            //  64
      10489,                          //  65
      12183,                          //  66
      11489,                          //  67
      11536,                          //  68
      11046,                          //  69
      10849,                          //  70
      15996,                          //  71
      92                              //  72
    };
  }

  /**
   * Paired by index with archiveFlags: a single slash first, then two file names ending in .mbf.
   */
  public static final String[] archivePaths = {
    "/",
    "b.mbf",
    "p.mbf"
  };

  /**
   * One flag per archivePaths entry, 0 for the slash entry and 1 for both .mbf files; both arrays
   * have three entries and must stay in step.
   */
  public static final int[] archiveFlags = {
    0,
    1,
    1
  };

  /**
   * Position is the resource index, 0 to 72, as the trailing comments show. Names cover PNG
   * images, .bin data, MIDI sounds, .loc text files and one .lang file, with per-language variants
   * in consecutive runs. Entry 26 is null, matching the -1 in the static table, so code indexing
   * this array must allow for a null name there. Inserting or removing an entry shifts every later
   * index, and the static table must shift with it.
   */
  public static final String[] resourceNames = {
    "OrangeWorld.png",              //   0
    "atlantissky_icon.png",         //   1
    "braincoach_icon.png",          //   2
    "braincoach_image.png",         //   3
    "coords.bin",                   //   4
    "galaga_icon.png",              //   5
    "galaga_image.png",             //   6
    "golf_icon.png",                //   7
    "gs_moregames.bin",             //   8
    "gs_resources.bin",             //   9
    "gs_resources_de.bin",          //  10
    "gs_resources_en.bin",          //  11
    "gs_resources_es.bin",          //  12
    "gs_resources_fr.bin",          //  13
    "gs_resources_it.bin",          //  14
    "gs_resources_pt.bin",          //  15
    "gs_resources_ru.bin",          //  16
    "hgs_resources.bin",            //  17
    "hgs_resources_de.bin",         //  18
    "hgs_resources_es.bin",         //  19
    "hgs_resources_fr.bin",         //  20
    "hgs_resources_it.bin",         //  21
    "hgs_resources_pt.bin",         //  22
    "hgs_resources_ru.bin",         //  23
    "ico.png",                      //  24
    "insp_gadget_icon.png",         //  25
    null,                           //  26
    "mspacman_icon.png",            //  27
    "mspacman_image.png",           //  28
    "offroad.bin",                  //  29
    "onroad.bin",                   //  30
    "onroadmission.bin",            //  31
    "pacman_pinball2_icon.png",     //  32
    "pacmania3d_icon.png",          //  33
    "pacmania3d_image.png",         //  34
    "popeye_icon.png",              //  35
    "popeye_image.png",             //  36
    "roadtextures.bin",             //  37
    "tamagotchiangel_icon.png",     //  38
    "tracks.bin",                   //  39
    "Accelerate.mid",               //  40
    "DigDugTheme.mid",              //  41
    "GhostTheme.mid",               //  42
    "ItemBigGumScream.mid",         //  43
    "ItemDigDug.mid",               //  44
    "ItemKatamari.mid",             //  45
    "ItemPacman.mid",               //  46
    "KartAttacked.mid",             //  47
    "KartBrake.mid",                //  48
    "KartDrift.mid",                //  49
    "KartHitWall.mid",              //  50
    "KartJump.mid",                 //  51
    "KartLosePiece.mid",            //  52
    "KartReappear.mid",             //  53
    "KatamariTheme.mid",            //  54
    "MenuAccept.mid",               //  55
    "MenuCancel.mid",               //  56
    "MenuSelect.mid",               //  57
    "PacManTheme.mid",              //  58
    "PickupItem.mid",               //  59
    "RaceCountdownBeep.mid",        //  60
    "RaceLost.mid",                 //  61
    "RaceStartBeep.mid",            //  62
    "RaceWon.mid",                  //  63
    "ThrowItem.mid",                //  64
    "TRAD_english.loc",             //  65
    "TRAD_french.loc",              //  66
    "TRAD_italian.loc",             //  67
    "TRAD_german.loc",              //  68
    "TRAD_spanish.loc",             //  69
    "TRAD_portuguese.loc",          //  70
    "TRAD_russian.loc",             //  71
    "TRAD.lang"                     //  72
  };
}
